package com.example.common.utils

import android.os.Parcelable
import com.tencent.mmkv.MMKV

/**
 * Key-value store of the app and the SDK, on MMKV's default instance.
 */
object MMKVUtil {
    private val mmkv: MMKV get() = MMKV.defaultMMKV()

    fun encode(key: String, value: String?) = mmkv.encode(key, value)

    fun encode(key: String, value: Boolean) = mmkv.encode(key, value)

    fun encode(key: String, value: Parcelable?) = mmkv.encode(key, value)

    fun decodeString(key: String): String? = mmkv.decodeString(key)

    fun <T : Parcelable> decodeParcelable(key: String, tClass: Class<T>): T? = mmkv.decodeParcelable(key, tClass)
}
