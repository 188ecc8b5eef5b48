/*
 * Copies plain text to the system clipboard.
 */
package com.welremex.shdr_sdk.utils

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

object ClipBoardUtils {

    fun copy(context: Context, text: String, callback: (Boolean) -> Unit) {
        val manager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The callback gets false when setPrimaryClip throws, and true otherwise.
        callback(runCatching { manager.setPrimaryClip(ClipData.newPlainText("text", text)) }.isSuccess)
    }
}
