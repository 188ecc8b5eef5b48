package com.example.common.network

/**
 * The backend's envelope: code 0 is success; on failure message says why and data is absent.
 */
data class BaseResp<T>(
    var code: Int = -1,
    var message: String? = null,
    var data: T? = null,
    var dataState: DataState? = null
)
