@file:OptIn(DelicateCoroutinesApi::class)

package com.welremex.shdr_sdk.utils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.EmptyCoroutineContext

/**
 * With a job the coroutine is its child, so cancelling that job cancels it.
 */
fun launchUI(job: Job? = null, block: suspend CoroutineScope.() -> Unit): Job =
    GlobalScope.launch(Dispatchers.Main + (job ?: EmptyCoroutineContext), block = block)

fun launchCommonPool(job: Job? = null, block: suspend CoroutineScope.() -> Unit): Job =
    GlobalScope.launch(Dispatchers.IO + (job ?: EmptyCoroutineContext), block = block)

/**
 * Not a child of the caller: a failure stays in the Deferred until await().
 */
fun <T> asyncCommonPool(block: suspend CoroutineScope.() -> T): Deferred<T> =
    GlobalScope.async(Dispatchers.IO, block = block)

suspend fun <T> withContextCommonPool(block: suspend CoroutineScope.() -> T): T = withContext(Dispatchers.IO, block)

suspend fun <T> withContextUI(block: suspend CoroutineScope.() -> T): T = withContext(Dispatchers.Main, block)
