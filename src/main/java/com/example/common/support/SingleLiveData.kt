/*
 * A MutableLiveData that delivers each set value at most once, for one-off events. setValue raises
 * a pending flag, and each observer is wrapped so it fires only if it clears that flag. A value is
 * therefore not replayed on resubscribe, and with several observers only the first to run gets it.
 */
package com.example.common.support

import android.util.Log
import androidx.annotation.MainThread
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 基于LiveData的唯一事件触发处理类
 * 其实就是在liveData的基础上用AtomicBoolean锁在控制下，保证唯一触发事件数据，简单又方便的方案来处理
 * <p>
 * 它的作用就是用来触发那些一次性事件
 */
open class SingleLiveData<T> : MutableLiveData<T>() {
    companion object {
        private const val TAG = "SingleLiveData"
    }
    //原子锁
    private val mPending = AtomicBoolean(false)

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        //判断是否已经有订阅
        if (hasActiveObservers())
            Log.w(TAG, "多个观察者存在的时候，只会有一个被通知到数据更新")

        //包装观察者，只有待处理的新值才会分发一次
        super.observe(owner, Observer {
            // compareAndSet lets at most one wrapped observer consume each pending value.
            if (mPending.compareAndSet(true, false)) {
                observer.onChanged(it)
            }
        })
    }

    @MainThread
    override fun setValue(value: T?) {
        mPending.set(true)
        super.setValue(value)
    }

    /**
     * Used for cases where T is Void, to make calls cleaner.
     */
    @MainThread
    public fun call() {
        value = null
    }
}
