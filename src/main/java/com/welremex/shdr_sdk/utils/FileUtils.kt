/*
 * Groups java.io.File helpers: recursive deletion, zipping a folder's files, creating folders with
 * a fallback location, copying from assets or between paths, and existence and size checks. Most
 * helpers report failure as false or null and print or drop the error. zipFiles and copyFromAssets
 * instead pass IOException to the caller, and createTmpDir throws when no folder can be made. The
 * copy loops read into a fixed buffer until read returns -1 and write exactly the count read.
 */
package com.welremex.shdr_sdk.utils

import android.content.Context
import android.content.res.AssetManager
import android.text.TextUtils
import android.util.Log
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

object FileUtils {

    /**
     * 删除单个文件或文件夹
     * 如果要删除的文件为文件夹，则递归删除
     *
     * @param filePath 被删除的文件路径
     * @return 如果删除成功，则返回true，否则返回false
     */
    @Throws(IOException::class)
    fun delete(filePath: String): Boolean {
        // A missing path gives false; a directory goes through deleteDir, which empties it before
        // removing it.
        val file = File(filePath)
        return if (!file.exists()) {
            false
        } else if (file.isFile()) {
            deleteFile(filePath)
        } else {
            deleteDir(filePath)
        }
    }

    /**
     * 删除单个文件
     *
     * @param filePath 被删除的文件路径
     * @return 如果删除成功，则返回true，否则返回false
     */
    @Throws(IOException::class)
    fun deleteFile(filePath: String): Boolean {
        val file = File(filePath)
        return if (file.exists() && file.isFile()) {
            file.delete()
        } else false
    }

    /**
     * 删除目录及目录下的文件
     *
     * @param dirPath 被删除的目录路径
     * @return 目录删除成功返回true，否则返回false
     */
    @Throws(IOException::class)
    fun deleteDir(dirPath: String): Boolean {
        val dir = File(dirPath)
        if (!dir.exists() || !dir.isDirectory) {
            return false
        }
        var flag = true
        //删除文件夹中的所有文件包括子目录
        val files: Array<File> = dir.listFiles()
        // Works depth first: files are deleted and subfolders recursed, stopping at the first
        // failure, which leaves later entries and the folder itself in place; dir.delete() then
        // succeeds only on an emptied folder.
        for (i in files.indices) {
            if (files[i].isFile()) {
                flag = deleteFile(files[i].absolutePath)
                if (!flag) {
                    break
                }
            } else if (files[i].isDirectory) {
                flag = deleteDir(files[i].absolutePath)
                if (!flag) {
                    break
                }
            }
        }
        if (!flag) {
            return false
        }
        return dir.delete()
    }

    @Throws(IOException::class)
    fun zipFiles(srcFilePath: String, zipFilePath: String) {
        // Any old archive is removed, and the new stream creates the file before the source is
        // checked, so a missing source still leaves a file at zipFilePath.
        val zipFile = File(zipFilePath)
        if (zipFile.exists()) {
            zipFile.delete()
        }
        val outputStream = ZipOutputStream(FileOutputStream(zipFilePath))
        try {
            val files = File(srcFilePath)
            if (!files.exists()) {
                return
            }
            // Only direct children are added, each under its bare name without a folder prefix; a
            // child folder cannot be opened by FileInputStream and ends the call with an
            // exception.
            for (file in files.listFiles()) {
                // 开始压缩
                val zipFileStream = ZipEntry(file.name)
                FileInputStream(file).use { inputStream ->
                    outputStream.putNextEntry(zipFileStream)
                    var len: Int
                    val buffer = ByteArray(1024 * 4)
                    while (inputStream.read(buffer).also { len = it } != -1) {
                        outputStream.write(buffer, 0, len)
                    }
                }
                outputStream.closeEntry()
            }
            // finish() writes the archive's trailing directory, and close() in finally runs even
            // when an exception is thrown.
            outputStream.finish()
        } finally {
            outputStream.close()
        }
    }

    fun createTmpDir(context: Context): String {
        // Tries baiduTTS on external storage first, then the app's own external files folder of
        // that name, throwing only when neither can be created.
        var sampleDir = android.os.Environment.getExternalStorageDirectory().toString() + "/baiduTTS"
        Log.d("file_util", sampleDir)
        if (!makeDir(sampleDir)) {
            sampleDir = "baiduTTS"
            sampleDir = context.getExternalFilesDir(sampleDir)!!.absolutePath
            if (!makeDir(sampleDir)) {
                throw RuntimeException("create model resources dir failed :$sampleDir")
            }
        }
        return sampleDir
    }

    fun makeDir(dirPath: String): Boolean {
        val file = File(dirPath)
        // mkdirs 创建多级目录
        return if (!file.exists()) {
            file.mkdirs()
        } else true
    }

    /**
     * 将assets中的文件复制到SD卡
     */
    @Throws(IOException::class)
    fun copyFromAssets(assets: AssetManager, source: String, dest: String, isCover: Boolean) {
        val file = File(dest)
        // Reduces to isCover or a missing destination: with isCover false and dest present,
        // nothing is copied.
        if (isCover || !isCover && !file.exists()) {
            var `is`: InputStream? = null
            var fos: FileOutputStream? = null
            try {
                `is` = assets.open(source)
                fos = FileOutputStream(dest)
                val buffer = ByteArray(1024)
                var size = 0
                size = `is`.read(buffer, 0, 1024)
                while (size >= 0) {
                    fos.write(buffer, 0, size)
                    size = `is`.read(buffer, 0, 1024)
                }
            } finally {
                // The nested finally closes the asset stream even when closing the output throws.
                try {
                    fos?.close()
                } finally {
                    `is`?.close()
                }
            }
        }
    }

    fun checkFileLegal(filePath: String, size: Long): Boolean {
        val file = File(filePath)
        if (!file.exists()) {
            return false
        }
        // Strictly greater: with size 0, an empty file gives false and a one-byte file gives true.
        return if (file.length() > size) {
            true
        } else false
    }

    fun createLogFile(dirPath: String): String? {
        var file: String? = null
        try {
            val dir = File(dirPath)
            if (!dir.exists()) {
                dir.mkdirs()
            }
            // Only the folder is created; the returned path, log_<milliseconds>.txt under dirPath,
            // does not exist yet, and null comes back only if building it threw.
            file = dirPath + "/log_" + System.currentTimeMillis() + ".txt"
        } catch (e: Exception) {
        }
        return file
    }

    fun fileExist(filePath: String): Boolean {
        if (TextUtils.isEmpty(filePath)) {
            return false
        }
        val file = File(filePath)
        return file.exists()
    }

    /**
     * 拷贝文件
     */
    fun copyFile(sourceFilePath: String, targetFilePath: String): Boolean {
        var fos: FileOutputStream? = null
        var isa: FileInputStream? = null
        try {
            val targetFile = File(targetFilePath)
            val parent = targetFile.parentFile
            if (parent != null && !parent.exists()) {
                parent.mkdirs()
            }
            if (targetFile.exists()) {
                targetFile.delete()
            }
            // The target is opened before the source, so a missing source leaves an empty target
            // file and returns false.
            fos = FileOutputStream(targetFilePath)
            isa = FileInputStream(sourceFilePath)
            var size = 0
            val buffer = ByteArray(1024)
            size = isa.read(buffer, 0, 1024)
            while (size >= 0) {
                fos.write(buffer, 0, size)
                size = isa.read(buffer, 0, 1024)
            }
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        } finally {
            try {
                fos?.close()
                isa?.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
