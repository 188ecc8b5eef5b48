package com.welremex.shdr_sdk.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import java.io.File

object FileSelectUtils {

    /**
     * Opens the system file picker for one type; the choice comes back to onActivityResult.
     */
    fun openSystemFile(activity: Activity, requestCode: Int, mimeType: String) {
        val intent = Intent(Intent.ACTION_GET_CONTENT).setType(mimeType).addCategory(Intent.CATEGORY_OPENABLE)
        activity.startActivityForResult(intent, requestCode)
    }

    /**
     * The picked files: a path for file:// results, the uri text ("content://...") otherwise.
     */
    fun getFilePath(context: Context, data: Intent?): List<String>? {
        val clip = data?.clipData
        val uris = if (clip != null) (0 until clip.itemCount).map { clip.getItemAt(it).uri } else listOfNotNull(data?.data)
        return uris.map { if (it.scheme == "file") it.path ?: it.toString() else it.toString() }
    }

    fun copyUriToFile(context: Context, uri: Uri, path: String): Boolean = runCatching {
        context.contentResolver.openInputStream(uri)!!.use { input -> File(path).outputStream().use { input.copyTo(it) } }
    }.isSuccess
}
