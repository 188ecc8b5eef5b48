package com.welremex.shdr_sdk.service.model

/**
 * ================================================
 *描述:录制参数
 */
data class AIParams (
    val vaR: SpeechParams,
    val ptR: TitleParams,
    val idR: IDParams,
    val faceV: FaceParams
)
