package com.example.common.base

import com.example.common.network.BaseResp
import com.example.common.network.DataState
import com.example.common.network.net.StateLiveData
import kotlin.coroutines.cancellation.CancellationException

/**
 * Runs a request and posts its envelope to the LiveData; an exception becomes an envelope with a
 * non-zero code and the message to show.
 */
open class BaseRepository {

    suspend fun <T : Any> executeResp(
        block: suspend () -> BaseResp<T>,
        stateLiveData: StateLiveData<T>
    ) {
        val resp = try {
            block().apply {
                dataState = if (code == 0) DataState.STATE_SUCCESS else DataState.STATE_FAILED
            }
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            BaseResp<T>(-1, e.message ?: e.toString(), null, DataState.STATE_ERROR)
        }
        stateLiveData.postValue(resp)
    }

    suspend fun <T : Any> executeReqWithFlow(
        block: suspend () -> BaseResp<T>,
        stateLiveData: StateLiveData<T>
    ) = executeResp(block, stateLiveData)
}
