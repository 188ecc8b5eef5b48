/*
 * Turns a Uri into a filesystem path string, or null when none is found. Document Uris are matched
 * by authority: external-storage ids on the primary volume are joined to the external storage
 * directory, while downloads and media ids go through getDataColumn, which reads the _data column
 * of the first matching row. File Uris give their own path, any other Uri is queried directly, and
 * document Uris from other providers yield null.
 */
package com.welremex.shdr_sdk.utils

import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore

object UriUtils {
    fun uri2FilePath(context: Context, uri: Uri): String? {
        var path: String? = null
        // Document Uris are recognised only on KITKAT and later; on older releases every non-file
        // Uri goes straight to the _data query.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            val docId = DocumentsContract.getDocumentId(uri)
            if (isExternalStorageDocument(uri)) {
                val split = docId.split(":")
                // An id such as "primary:DCIM/a.jpg" gives the external storage directory plus
                // "/DCIM/a.jpg"; ids naming any other volume leave path null.
                if (split.size >= 2 && "primary".equals(split[0], ignoreCase = true)) {
                    path = Environment.getExternalStorageDirectory().toString() + "/" + split[1]
                }
            } else if (isDownloadsDocument(uri)) {
                // A non-numeric id leaves path null without querying.
                val id = docId.toLongOrNull()
                if (id != null) {
                    val docUri: Uri =
                        ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), id)
                    path = getDataColumn(context, docUri, null, null)
                }
            } else if (isMediaDocument(uri)) {
                val split = docId.split(":")

                if (split.size >= 2) {
                    var contentUri: Uri? = null
                    // Kinds other than image, video or audio leave contentUri null, and
                    // getDataColumn then returns null without a query.
                    when (split[0]) {
                        "image" -> contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        "video" -> contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        "audio" -> contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                    }

                    // For "image:42" this selects the row whose _id is 42 in the images table.
                    val selection = "_id=?"
                    val selectionArgs = arrayOf(split[1])
                    path = getDataColumn(context, contentUri, selection, selectionArgs)
                }
            }
        } else if ("file".equals(uri.scheme, ignoreCase = true)) {
            path = uri.path
        } else {
            path = getDataColumn(context, uri, null, null)
        }
        return path
    }

    private fun isExternalStorageDocument(uri: Uri): Boolean {
        return "com.android.externalstorage.documents" == uri.authority
    }

    private fun isDownloadsDocument(uri: Uri): Boolean {
        return "com.android.providers.downloads.documents" == uri.authority
    }

    private fun isMediaDocument(uri: Uri): Boolean {
        return "com.android.providers.media.documents" == uri.authority
    }

    private fun getDataColumn(
        context: Context, uri: Uri?,
        selection: String?, selectionArgs: Array<String>?
    ): String? {
        var cursor: Cursor? = null
        val column = "_data"
        val sProjection = arrayOf(column)
        try {
            if (uri != null) {
                cursor = context.contentResolver.query(uri, sProjection, selection, selectionArgs, null)
            }
            if (cursor != null && cursor.moveToFirst()) {
                // Throws IllegalArgumentException if the result lacks a _data column; the finally
                // block still closes the cursor.
                val cid = cursor.getColumnIndexOrThrow(column)
                return cursor.getString(cid)
            }
        } finally {
            if (cursor != null && !cursor.isClosed) {
                cursor.close()
            }
        }
        return null
    }
}
