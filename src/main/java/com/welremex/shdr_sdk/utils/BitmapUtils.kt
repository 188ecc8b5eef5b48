/*
 * Turns encoded image bytes or NV21 camera frames into Bitmaps, optionally mirrored left to right,
 * and writes Bitmaps to disk. It also draws QR codes, reads image sizes and resizes bitmaps. NV21
 * frames pass through an in-memory JPEG at quality 50 before decoding, so those results lose
 * detail. The object holds no state, so each call stands alone.
 */
package com.welremex.shdr_sdk.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.YuvImage
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.common.BitMatrix
import com.google.zxing.qrcode.QRCodeWriter
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.util.Hashtable

object BitmapUtils {
    fun decode2Bitmap(data: ByteArray): Bitmap {
        return BitmapFactory.decodeByteArray(data, 0, data.size)
    }

    fun decode2BitmapWithMirror(data: ByteArray): Bitmap {
        // The decoded bitmap is kept as is; createBitmap with the flip matrix returns a new bitmap
        // of the same width and height.
        var bitmap = BitmapFactory.decodeByteArray(data, 0, data.size)
        var width = bitmap.getWidth()
        var height = bitmap.getHeight()

        var m = Matrix()
        // Scaling x by -1 flips the image around the vertical axis, and createBitmap moves the
        // result back into view.
        m.postScale(-1f, 1f) // 镜像水平翻转
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, m, true)
    }


    /**
     * data must be an NV21 frame of exactly widht by height. It is compressed to JPEG at quality
     * 50 and then decoded back.
     */
    fun decode2Bitmap(data: ByteArray, widht: Int, height: Int): Bitmap {
        val image = YuvImage(data, ImageFormat.NV21, widht, height, null)
        val stream = ByteArrayOutputStream()
        image.compressToJpeg(Rect(0, 0, widht, height), 50, stream)

        var datas = stream.toByteArray()
        return BitmapFactory.decodeByteArray(datas, 0, datas.size)
    }

    fun decode2BitmapWithMirror(data: ByteArray, widht: Int, height: Int): Bitmap {
        val image = YuvImage(data, ImageFormat.NV21, widht, height, null)
        val stream = ByteArrayOutputStream()
        image.compressToJpeg(Rect(0, 0, widht, height), 50, stream)

        var datas = stream.toByteArray()
        var bmp = BitmapFactory.decodeByteArray(datas, 0, datas.size)

        var width = bmp.getWidth()
        // This local shadows the height parameter, so from here on height means the decoded
        // bitmap's height.
        var height = bmp.getHeight()

        var m = Matrix()
        m.postScale(-1f, 1f) // 镜像水平翻转
        return Bitmap.createBitmap(bmp, 0, 0, width, height, m, true)

    }

    fun bitmap2ByteArray(bitmap: Bitmap): ByteArray {
        val baos = ByteArrayOutputStream()
        // JPEG has no alpha channel, so transparency in the source is lost even at quality 100.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
        return baos.toByteArray()
    }

    /**
     * The directory is created if it is missing, and the file is named after the current
     * millisecond, so two saves in the same millisecond share one name. On a write failure the
     * partial file is deleted, but its path is still returned.
     */
    fun save2File(path: String, bitmap: Bitmap): String {
        val f1 = File(path)
        if (!f1.exists()) f1.mkdirs()
        val name = "${path}/${System.currentTimeMillis()}.jpg"

        val file = File(name)

        try {
            var out = FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
            out.flush()
            out.close()
        } catch (e: Exception) {
            file.delete()
        }
        return file.absolutePath
    }

    /**
     * The file is written at quality 100 under the name the caller gives, and an existing file
     * with that name is removed first.
     */
    fun save2File(path: String, name: String, bitmap: Bitmap): String {
        val f1 = File(path)
        if (!f1.exists()) f1.mkdirs()
        val pic = "${path}/${name}.jpg"

        // Only a file whose name is exactly the target name plus ".jpg" is deleted.
        if (f1.listFiles() != null) {
            val files = f1.listFiles()
            for (f in files) {
                if (f.name == "${name}.jpg") {
                    f.delete()
                    break
                }
            }
        }

        val file = File(pic)

        try {
            var out = FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush()
            out.close()
        } catch (e: Exception) {
            file.delete()
        }
        return file.absolutePath
    }


    /**
     * Returns null for an empty url, or when encoding throws, for example on a negative size.
     */
    fun generateQRImage(url: String, width: Int, height: Int): Bitmap? {
        // 判断URL合法性
        if (null == url || "" == url) {
            return null
        }

        // 声明二维码图片的参数
        var hst = Hashtable<EncodeHintType, String>()
        // 设置字符编码
        hst.put(EncodeHintType.CHARACTER_SET, "utf-8")
        // QRCodeWriter returns a matrix at least width by height, so every x,y that the loop reads
        // is in range.
        try {
            // 生成二维码数据矩阵（已经将数据转成二维矩阵）
            var bitMatrix: BitMatrix =
                QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, width, height, hst)
            // The array is row-major, with index y*width+x, matching the stride of width given to
            // setPixels. For example, at width 200 the pixel (3,2) lands at index 403. Each module
            // becomes opaque black and each gap opaque white.
            var pixels: IntArray = IntArray(width * height)

            for (y in 0 until height) {
                for (x in 0 until width) {
                    if (bitMatrix[x, y]) {
                        pixels[y * width + x] = 0xff000000.toInt()
                    } else {
                        pixels[y * width + x] = 0xffffffff.toInt()
                    }
                }
            }
            // 生成二维码图片，并设置图片的像素RGB值
            var bitmap: Bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            bitmap?.setPixels(pixels, 0, width, 0, 0, width, height)

            return bitmap

        } catch (e: Exception) {
            return null
        }
    }


    /**
     * save bitmap to file, and we should check the file path whether exists.
     *
     * */
    fun saveBitmapToFile(path: String, bitmap: Bitmap, format: Bitmap.CompressFormat? = null): Boolean {
        // Here path is a full file path, not a directory. The parent directory is created and an
        // existing file is replaced. Returns true only after compress and flush complete.
        if (android.text.TextUtils.isEmpty(path)) {
            return false
        }
        var os: java.io.FileOutputStream? = null
        try {
            val file = java.io.File(path)
            // A bare file name has no parent, so getParentFile() returns null. The call then
            // throws, and the catch makes the method return false.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs()
            }
            if (file.exists()) {
                file.delete()
            }
            os = java.io.FileOutputStream(file)
            val fmt = format ?: Bitmap.CompressFormat.JPEG
            bitmap.compress(fmt, 100, os)
            os.flush()
            try {
                os.close()
                // Clearing os after a successful close stops the finally block from closing it a
                // second time.
                os = null
            } catch (e: Exception) {
            }

            return true

        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                os?.close()
            } catch (e: Exception) {
            }
        }

        return false
    }

    /**
     * inJustDecodeBounds reads only the header and allocates no pixels. The result is [width,
     * height], and both are -1 when the file cannot be decoded.
     */
    fun getBitmapSize(path: String): IntArray {
        val bound = BitmapFactory.Options()
        bound.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, bound)
        return intArrayOf(bound.outWidth, bound.outHeight)
    }

    /**
     * 缩放图片
     */
    fun scaleBitmap(path: String, targetWidth: Int, targetHeight: Int): Bitmap? {
        try {
            // When the file cannot be decoded, decodeFile returns null. Passing that null to the
            // non-null overload throws, and the catch turns it into a null result.
            val bm = BitmapFactory.decodeFile(path)
            return scaleBitmap(bm, targetWidth, targetHeight)
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }

    }

    fun scaleBitmap(bm: Bitmap, targetWidth: Int, targetHeight: Int): Bitmap? {
        try {
            val width = bm.width
            val height = bm.height

            // The x and y factors are separate, so the aspect ratio is not kept. A 400x300 bitmap
            // scaled to 200x200 gets sx 0.5 and sy about 0.667.
            val sx = targetWidth * 1.0f / width
            val sy = targetHeight * 1.0f / height

            val matr = Matrix()
            matr.postScale(sx, sy, 0f, 0f)

            // RGB_565 has no alpha and starts black, so transparent source areas come out black.
            // bm is left unrecycled.
            val targetBitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.RGB_565)

            val can = Canvas(targetBitmap)
            can.drawBitmap(bm, matr, Paint())

            return targetBitmap
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }

    }

}
