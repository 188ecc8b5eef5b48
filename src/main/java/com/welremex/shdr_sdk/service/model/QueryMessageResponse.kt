/*
 * Wraps a list of QueryMessageBody items whose bodies all share type T.
 */
package com.welremex.shdr_sdk.service.model

import java.util.ArrayList

data class QueryMessageResponse<T>(
        val dataItems: ArrayList<QueryMessageBody<T>>
)
