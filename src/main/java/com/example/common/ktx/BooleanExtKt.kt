/*
 * Expression-style if/else on Boolean. yes{} runs its block only when the value is true and wraps
 * the result. The paired otherwise{} unwraps that result or runs its own block. otherwise{}.yes{}
 * works the same way in mirror order.
 */
@file:JvmName("BooleanExtKt")

package com.example.common.ktx

fun <T> Boolean.yes(block: () -> T): BooleanY<T> {
    return when {
        this -> TransferDataY(block())
        else -> Otherwise
    }
}

fun <T> BooleanY<T>.otherwise(block: () -> T): T {
    return when (this) {
        is Otherwise -> block()
        is TransferDataY<T> -> this.data
    }
}

fun <T> Boolean.otherwise(block: () -> T): BooleanExtO<T> {
    return when {
        this -> Yes
        else -> TransferDataO(block())
    }
}

fun <T> BooleanExtO<T>.yes(block: () -> T): T {
    return when (this) {
        is Yes -> block()
        is TransferDataO<T> -> this.data
    }
}
