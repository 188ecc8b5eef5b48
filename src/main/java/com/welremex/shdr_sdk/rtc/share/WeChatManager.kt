/*
 * Shares a WeChat mini program card to a chat session through a stored IWXAPI handle. The
 * thumbnail is given either as a Bitmap, which is converted by BitmapUtils, or as ready-made
 * bytes. init must be called first. Both share methods return false until it has been called, or
 * when the WeChat app is not installed, and otherwise return sendReq's result. The two overloads
 * build the same WXMiniProgramObject, WXMediaMessage and SendMessageToWX.Req and differ only in
 * where the thumbnail comes from. imageZoom and zoomImage shrink a bitmap by a square-root factor
 * so its JPEG size nears a limit.
 */
package com.welremex.shdr_sdk.rtc.share

import android.graphics.Bitmap
import android.graphics.Matrix
import com.welremex.shdr_sdk.utils.BitmapUtils
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import java.io.ByteArrayOutputStream

/**
 * 微信 manager
 */
class WeChatManager private constructor() {

    /**
     * The private constructor makes the Holder instance the only one, so the stored IWXAPI is
     * shared by all callers.
     */
    companion object {
        private val instance = Holder.getHolder()

        fun getInstance() = instance
    }

    private object Holder {
        private val holder = WeChatManager()

        fun getHolder() = holder
    }

    /**
     * Stays null until init is called, and is never replaced afterwards.
     */
    private var iwxapi: IWXAPI? = null

    /**
     * init IWXAPI instance
     * */
    fun init(iwxapi: IWXAPI) {
        // The first handle wins, and later calls with another IWXAPI are ignored.
        if (this.iwxapi == null) {
            this.iwxapi = iwxapi
        }
    }

    /**
     * Get IWXAPI instance
     * */
    fun getIWXAPI() = this.iwxapi

    /**
     * 分享小程序到微信
     *
     * @param userName 小程序原始 ID
     * @param path 小程序页面路径
     * @param webPageUrl 兼容低版本的网页链接
     * @param title 小程序分享标题
     * @param desc 分享描述
     * @param withShareTicket 是否使用带 shareTicket 的分享
     * @param bitmap 分享缩略图
     * @return 是否发送成功
     */
    fun shareMiniProgramme(
        userName: String, path: String,
        webPageUrl: String, title: String,
        desc: String, withShareTicket: Boolean,
        bitmap: Bitmap
    ): Boolean {
        // A missing init produces false rather than an exception.
        if (this.iwxapi == null) {
            return false
        }
        if (!iwxapi!!.isWXAppInstalled) {
            return false
        }
        val miniProgramObj = WXMiniProgramObject()
        miniProgramObj.webpageUrl = webPageUrl // 兼容低版本的网页链接
        // Shares always target the release build of the mini program.
        miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE// 正式版:0，测试版:1，体验版:2
        miniProgramObj.path = path //小程序页面路径
        miniProgramObj.userName = userName
        miniProgramObj.withShareTicket = withShareTicket

        val msg = WXMediaMessage(miniProgramObj)
        msg.title = title
        msg.description = desc
        // Bytes come straight from BitmapUtils, and imageZoom is not applied on this path, so the
        // thumbnail size depends on the caller's bitmap.
        msg.thumbData = BitmapUtils.bitmap2ByteArray(
            bitmap
        )

        val req = SendMessageToWX.Req()
        // The tag is based on milliseconds, so two shares in the same millisecond get the same
        // transaction string.
        req.transaction = "tpsl_miniProgram_" + System.currentTimeMillis() // transaction字段用于唯一标识一个请求。
        req.message = msg
        req.scene = SendMessageToWX.Req.WXSceneSession // 分享到会话
        // sendReq's boolean is returned unchanged as the result of the share.
        return iwxapi!!.sendReq(req)
    }

    /**
     * 分享小程序到微信
     *
     * @param userName 小程序原始 ID
     * @param path 小程序页面路径
     * @param webPageUrl 兼容低版本的网页链接
     * @param title 小程序分享标题
     * @param desc 分享描述
     * @param withShareTicket 是否使用带 shareTicket 的分享
     * @param byteArray 分享缩略图
     * @return 是否发送成功
     */
    fun shareMiniProgramme(
        userName: String, path: String,
        webPageUrl: String, title: String,
        desc: String, withShareTicket: Boolean,
        byteArray: ByteArray
    ): Boolean {
        // These are the same two guards as the Bitmap overload, with the same false results.
        if (this.iwxapi == null) {
            return false
        }
        if (!iwxapi!!.isWXAppInstalled) {
            return false
        }
        val miniProgramObj = WXMiniProgramObject()
        miniProgramObj.webpageUrl = webPageUrl // 兼容低版本的网页链接
        miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE// 正式版:0，测试版:1，体验版:2
        miniProgramObj.path = path //小程序页面路径
        miniProgramObj.userName = userName
        miniProgramObj.withShareTicket = withShareTicket

        val msg = WXMediaMessage(miniProgramObj)
        msg.title = title
        msg.description = desc
        // The bytes are used exactly as given, so keeping the thumbnail small is up to the caller.
        msg.thumbData = byteArray

        val req = SendMessageToWX.Req()
        req.transaction = "tpsl_miniProgram_" + System.currentTimeMillis() // transaction字段用于唯一标识一个请求。
        req.message = msg
        req.scene = SendMessageToWX.Req.WXSceneSession // 分享到会话
        return iwxapi!!.sendReq(req)
    }

    /**
     * 图片压缩
     * */
    private fun imageZoom(bitMap: Bitmap): Bitmap {
        // 图片允许最大空间   单位：KB
        val maxSize = 58
        // 将bitmap放至数组中，意在bitmap的大小（与实际读取的原文件要大）
        val baos = ByteArrayOutputStream()
        // Quality-100 JPEG output is used only to measure size. The returned bitmap is never this
        // encoded form.
        bitMap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
        val b: ByteArray = baos.toByteArray()
        // 将字节换成KB
        val mid = b.size / 1024.0

        var newBitmap: Bitmap? = null
        // Example: 232 KB / 58 = 4, and sqrt(4) = 2, so a 1000x800 bitmap becomes 500x400. Encoded
        // size tracks pixel area, so dividing each side by sqrt(i) aims near the limit.
        if (mid > maxSize) {
            // 获取bitmap大小 是允许最大大小的多少倍
            val i: Double = mid / maxSize
            // 开始压缩 此处用到平方根 将宽带和高度压缩掉对应的平方根倍
            // （1.保持刻度和高度和原bitmap比率一致，压缩后也达到了最大大小占用空间的大小）
            newBitmap =
                this.zoomImage(bitMap, bitMap.width / Math.sqrt(i), bitMap.height / Math.sqrt(i))
        }
        // At or under the limit, the original bitmap is returned untouched.
        return newBitmap ?: bitMap
    }

    /**
     * 缩放图片
     */
    fun zoomImage(bgimage: Bitmap, newWidth: Double, newHeight: Double): Bitmap {

        // 获取这个图片的宽和高
        val width = bgimage.width.toFloat()
        val height = bgimage.height.toFloat()

        // 创建操作图片用的matrix对象
        val matrix = Matrix()

        // 计算宽高缩放率
        val scaleWidth = newWidth.toFloat() / width
        // Scaling is done as factors of the current size. A width of 1000 with a newWidth of 500
        // gives 0.5. Each axis is scaled independently, so unequal factors distort the aspect
        // ratio.
        val scaleHeight = newHeight.toFloat() / height

        // 缩放图片动作
        matrix.postScale(scaleWidth, scaleHeight)

        // The whole source rectangle is drawn through the matrix, and filter true smooths the
        // result when scaling.
        return Bitmap.createBitmap(
            bgimage, 0, 0, width.toInt(), height.toInt(),
            matrix, true
        )
    }
}
