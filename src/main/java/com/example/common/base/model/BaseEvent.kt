package com.example.common.base.model

/**
 * EventBus envelope: a code that tells events apart and the data they carry.
 */
data class BaseEvent<T>(val code: Int, val data: T? = null)
