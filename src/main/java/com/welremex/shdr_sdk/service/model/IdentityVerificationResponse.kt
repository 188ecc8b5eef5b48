package com.welremex.shdr_sdk.service.model

import java.util.ArrayList

// 身份验证
data class IdentityVerificationResponse(
    val pass: Boolean,
    val details:ArrayList<IdentityVerificationItem>?
)
