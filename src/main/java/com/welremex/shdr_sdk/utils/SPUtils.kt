/*
 * Reads and writes single strings in private SharedPreferences files named by SP constants.
 * Callers pick the key for record directory paths and preview results, while the bank record uses
 * one fixed key. Writes use apply, so the in-memory value updates at once and the disk write
 * happens later.
 */
package com.welremex.shdr_sdk.utils

import android.content.Context
import android.content.SharedPreferences

object SPUtils {

    private fun getSharedPreferences(context: Context, spName: String): SharedPreferences? {
        return context.getSharedPreferences(spName, Context.MODE_PRIVATE)
    }

    fun saveRecordDirPath(context: Context, key: String, dirPath: String) {
        getSharedPreferences(context, SP.FILE_PATH)?.edit()?.putString(key, dirPath)?.apply()
    }

    fun getRecordDirPath(context: Context, key: String?): String? {
        return getSharedPreferences(context, SP.FILE_PATH)?.getString(key, null)
    }

    /**
     * A null result is stored as "", so a later read returns "" and null means the key was never
     * saved.
     */
    fun savePreviewResult(context: Context, key: String, result: String?) {
        getSharedPreferences(context, SP.PREVIEW_RESULT)?.edit()?.putString(key, result ?: "")
            ?.apply()
    }

    fun getPreviewResult(context: Context, key: String?): String? {
        return getSharedPreferences(context, SP.PREVIEW_RESULT)?.getString(key, null)
    }

    fun saveBankRecord(context: Context, result: String?) {
        // Each save overwrites the one BANK_RECORD entry, with null stored as "".
        getSharedPreferences(context, SP.BANK_RECORD_LIST)?.edit()
            ?.putString("BANK_RECORD", result ?: "")
            ?.apply()
    }

    fun getBankRecord(context: Context): String? {
        return getSharedPreferences(context, SP.BANK_RECORD_LIST)?.getString("BANK_RECORD", null)
    }
}
