/*
 * Wraps Gson so malformed JSON yields null instead of an exception; each call builds its own Gson
 * instance.
 */
package com.welremex.shdr_sdk.utils

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

object GsonUtils {

    /**
     * jsonToBean
     */
    fun <T> parseObject(json: String?, clazz: Class<T>?): T? {
        // Errors are dropped silently, so null means bad JSON, JSON null or a null argument alike.
        var result: T? = null
        try {
            val gson = Gson()
            result = gson.fromJson(json, clazz)
        } catch (e: Exception) {
        }
        return result
    }

    fun <T> parseArray(json: String?, clazz: Class<T>?): ArrayList<T>? {
        var result: ArrayList<T>?
        try {
            val gson = Gson()
            // Parses into plain JsonObjects, then converts each with clazz, because the erased T
            // cannot be named in a TypeToken.
            val ary = gson.fromJson<ArrayList<JsonObject>>(json, object : TypeToken<ArrayList<JsonObject>>() {
            }.type)
            result = ArrayList()
            // JSON null gives an empty list, while a parse failure, including an element that is
            // not an object, gives null.
            if (ary == null) {
                return result
            }
            for (o in ary) {
                val item = gson.fromJson(o, clazz)
                result.add(item)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            result = null
        }
        return result
    }

    fun toJson(obj: Any?): String? {
        return try {
            val gson = Gson()
            gson.toJson(obj)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
