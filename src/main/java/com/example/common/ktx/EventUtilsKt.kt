/*
 * Wraps the default EventBus for Activities and Fragments. Register checks isRegistered first, so
 * calling it twice does nothing extra. Unregister does not check. postEvent accepts only BaseEvent
 * payloads.
 */
@file:JvmName("EventUtilsKt")

package com.example.common.ktx

import android.app.Activity

import androidx.fragment.app.Fragment

import com.example.common.base.model.BaseEvent

import org.greenrobot.eventbus.EventBus

fun Activity.registerEvent(){
    if (!EventBus.getDefault().isRegistered(this)){
        EventBus.getDefault().register(this)
    }
}

fun Activity.unregisterEvent(){
    EventBus.getDefault().unregister(this)
}

fun Fragment.registerEvent(){
    if (!EventBus.getDefault().isRegistered(this)){
        EventBus.getDefault().register(this)
    }
}

fun Fragment.unregisterEvent(){
    EventBus.getDefault().unregister(this)
}

/**
 * 发送事件
 */
fun <T : Any> postEvent(event: BaseEvent<T>) {
    EventBus.getDefault().post(event)
}
