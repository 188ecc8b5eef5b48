/*
 * Base for lifecycle-bound tasks: each instance registers as an observer of its owner when
 * constructed and cancels the shared job on ON_DESTROY, which also cancels any coroutines
 * subclasses launched on it. Subclasses implement start and stop and report progress through
 * CallBack.
 */
package com.welremex.shdr_sdk.record.task

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.welremex.shdr_sdk.record.model.PreviewResult
import kotlinx.coroutines.Job

abstract class AITask(private val owner: LifecycleOwner) : LifecycleObserver {

    interface CallBack {
        fun onTaskStart()
        fun onCountDown()
        fun onReTryIdViewRecognition()
        fun onTaskFinished()
        fun onFaceRecognitionResult(success:Boolean,desc:String)
        fun onRecognitionResult(result: PreviewResult)
        fun onRecognitionSucc()

    }

    init {
        owner.lifecycle.addObserver(this)
    }

    protected var job = Job()

    protected var hasCallStopMethod = false

    /**
     * Lateinit, so reading it before callBack() has been called throws.
     */
    protected lateinit var callBack:CallBack

    fun callBack(callBack: CallBack) {
        this.callBack = callBack
    }

    abstract fun start()
    abstract fun stop()

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        job.cancel()
    }


}
