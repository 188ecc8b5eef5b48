/*
 * Holder for otherwise-first chains. Yes means the yes block still has to run.
 */
package com.example.common.ktx

sealed class BooleanExtO<out T>
object Yes : BooleanExtO<Nothing>()
class TransferDataO<out T>(val data: T) : BooleanExtO<T>()
