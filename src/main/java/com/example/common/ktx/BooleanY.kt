/*
 * Holder for yes-first chains. Otherwise means the fallback block still has to run.
 */
package com.example.common.ktx

sealed class BooleanY<out T>
object Otherwise : BooleanY<Nothing>()
class TransferDataY<out T>(val data: T) : BooleanY<T>()
