/*
 * Holds a result as either a non-null Success value or an Error carrying its exception.
 */
package com.example.common.network

sealed class ResState<out T> {
    data class Success<T : Any>(val data: T) : ResState<T>()
    data class Error(val exception: Exception) : ResState<Nothing>()
}
