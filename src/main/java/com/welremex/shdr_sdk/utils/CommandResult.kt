/*
 * Mutable result code plus success and error messages, both defaulting to empty strings.
 */
package com.welremex.shdr_sdk.utils

data class CommandResult(
    var result: Int,
    var successMsg: String = "",
    var errorMsg: String = ""
)
