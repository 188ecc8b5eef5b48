package com.welremex.shdr_sdk.utils

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService

/**
 * A recording keeps up to five long-running tasks (muxer, video, audio, screenshot, log) in the
 * fixed pool at once, so it has room for more than that.
 */
object ThreadPoolManager {

    private val fixedThreadPool = Executors.newFixedThreadPool(8)
    private val scheduledThreadPool = Executors.newScheduledThreadPool(2)

    @JvmStatic
    fun getFixedThreadPool(): ExecutorService = fixedThreadPool

    @JvmStatic
    fun getScheduledThreadPool(): ScheduledExecutorService = scheduledThreadPool
}
