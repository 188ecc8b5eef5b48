/*
 * Process-wide registry of upload tasks keyed by id: submit and resume store a task and then run
 * or resume it, remove detaches its listener before dropping it, and cancel leaves tasks
 * registered.
 */
package com.welremex.shdr_sdk.upload.service

import java.util.HashMap

class UploadManager private constructor() {

    companion object {

        private object Holder {
            val holder = UploadManager()
        }

        val instance = Holder.holder
    }

    /**
     * A repeated id replaces the earlier entry without cancelling it.
     */
    private val tasks = HashMap<String, UploadTask>()

    fun submit(taskId: String, task: UploadTask) {
        tasks[taskId] = task
        task.run()
    }

    fun resume(taskId: String, task: UploadTask) {
        tasks[taskId] = task
        task.resume()
    }

    fun getUploadTask(taskId: String) = tasks[taskId]

    fun remove(taskId: String) {
        tasks[taskId]?.setUploadListener(null)
        tasks.remove(taskId)
    }

    fun cancel(taskId: String) {
        tasks[taskId]?.cancel()
    }

    fun cancelAll() {
        tasks.forEach {
            it.value.cancel()
        }
    }
}
