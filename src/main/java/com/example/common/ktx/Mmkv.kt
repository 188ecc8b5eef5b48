/*
 * Property delegate that stores a value in the default MMKV instance under the given name,
 * ignoring the property's own name. On read, the type of default picks the decode call. On write,
 * the runtime type of the value picks the encode call.
 */
package com.example.common.ktx

import com.tencent.mmkv.MMKV

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class Mmkv<T>(val name: String, val default: T) : ReadWriteProperty<Any?, T> {
    /**
     * Fetched lazily, so MMKV only has to be initialized before the first get or set, not when the
     * delegate is built.
     */
    private val mmkv: MMKV by lazy {
        MMKV.defaultMMKV()
    }

    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        return findPreference(name)
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        putPreference(name, value)
    }

    @Suppress("UNCHECKED_CAST")
    private fun findPreference(key: String): T {
        // A null default, or any other type, matches the else branch and throws.
        val result: Any? = when (default) {
            is Float -> mmkv.decodeFloat(key, default)
            is String -> mmkv.decodeString(key, default)
            is Int -> mmkv.decodeInt(key, default)
            is Boolean -> mmkv.decodeBool(key, default)
            is Long -> mmkv.decodeLong(key, default)
            is Double -> mmkv.decodeDouble(key, default)
            is ByteArray -> mmkv.decodeBytes(key, default)
            else -> throw IllegalArgumentException("Unsupported type")
        }
        return result as T
    }

    private fun putPreference(key: String, value: T) {
        // Values of any other type, including null, are not stored.
        when (value) {
            is Int -> mmkv.encode(key, value)
            is Float -> mmkv.encode(key, value)
            is String -> mmkv.encode(key, value)
            is Boolean -> mmkv.encode(key, value)
            is Long -> mmkv.encode(key, value)
            is Double -> mmkv.encode(key, value)
            is ByteArray -> mmkv.encode(key, value)
        }
    }
}
