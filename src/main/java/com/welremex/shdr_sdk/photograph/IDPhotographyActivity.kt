/*
 * Takes a target file path and applicant/agent flags from the launching intent, starts the camera
 * preview through launchCommonPool, and overlays a full-screen capture view whose prompt names the
 * selected role. Tapping capture calls takePicture with two callbacks: the first may raise the
 * system volume and plays a sound effect, and the second restores that volume and passes the image
 * bytes to savePicture. savePicture crops the centre of the photo, writes it as a JPEG and
 * finishes with RESULT_OK. onDestroy releases the camera manager.
 */
package com.welremex.shdr_sdk.photograph

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.AudioManager
import android.net.Uri
import android.app.NotificationManager
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.SurfaceView
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.welremex.shdr_sdk.R
import com.welremex.shdr_sdk.base.BaseActivity
import com.welremex.shdr_sdk.camera.CameraManager
import com.welremex.shdr_sdk.utils.launchCommonPool
import java.io.File
import java.io.FileOutputStream

class IDPhotographyActivity: BaseActivity() {

    override fun createTheme(): Int = R.style.AppTheme_Landscape_tpsl

    override val orientation: Int = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE

    private var cameraManager: CameraManager? = null

    private lateinit var filePath: String

    private var isApplicant: Boolean = false
    private var isAgent: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_photography_activity_tpsl)
        isApplicant = intent.getBooleanExtra("is_applicant", false)
        isAgent = intent.getBooleanExtra("is_agent", false)
        filePath = intent.getStringExtra("file_path") ?: ""
        // finish() does not end onCreate, so the camera and widget setup below still run when the
        // path is empty.
        if (TextUtils.isEmpty(filePath)) {
            finish()
        }
        initCamera()
        initWidget()
        Log.d("id_photography", "onCreate")
    }

    private fun initWidget() {
        val title = buildString {
            append("请")
            // The agent wording wins when both flags are true, and the insured-person wording is
            // used when neither flag is set.
            append(if (isAgent) "代理人" else if (isApplicant) "投保人" else "被保人")
            append("证件正面放入框内")
        }
        val idPhotographyView = IDPhotographyView(this, title)
        idPhotographyView.setOnCloseListener {
            onBackPressed()
        }
        idPhotographyView.setOnTakePicListener {
            // Both camera callbacks capture this variable. It stays null unless the volume was
            // raised, so the second callback only restores a volume that was actually changed.
            var originalVolume: Int? = null
            cameraManager?.takePicture({
                //拍照时声音设置
                val audio = getSystemService(Context.AUDIO_SERVICE) as AudioManager

                //设置DND留意通知参数
                val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                // isNotificationPolicyAccessGranted was added in API 23, so on older devices the
                // volume is left unchanged and only the sound effect plays.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    val isDND = notificationManager.isNotificationPolicyAccessGranted
                    if (isDND) {
                        //有勿扰权限时将系统音量调到最大
                        originalVolume = audio.getStreamVolume(AudioManager.STREAM_SYSTEM)
                        val maxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_SYSTEM)
                        audio.setStreamVolume(AudioManager.STREAM_SYSTEM, maxVolume, 0)
                    }
                }
                audio.playSoundEffect(AudioManager.FX_FOCUS_NAVIGATION_RIGHT)
            }) {
                originalVolume?.let { volume ->
                    val audio = getSystemService(Context.AUDIO_SERVICE) as AudioManager
                    audio.setStreamVolume(AudioManager.STREAM_SYSTEM, volume, 0)
                }
                savePicture(it)
            }
        }
        val rootView = findViewById<RelativeLayout>(R.id.rl_root_tpsl)
        rootView.addView(idPhotographyView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    private fun initCamera() {
        cameraManager = CameraManager.instance
        launchCommonPool {
            // The SurfaceView is looked up inside the launched block, so setContentView must
            // already have run in onCreate.
            cameraManager?.autoPreview(findViewById<SurfaceView>(R.id.sv_tpsl).holder)
        }
    }

    /**
     * The result is always RESULT_OK, even when data is null or empty or writing fails. In those
     * cases the returned Uri extra is null.
     */
    internal fun savePicture(data: ByteArray?) {
        var uri: Uri? = null
        var outputStream: FileOutputStream? = null
        if (data != null && data.isNotEmpty()) {
            try {
                val file = File(filePath)
                file.parentFile?.apply {
                    if (!exists()) {
                        mkdirs()
                    }
                }
                if (file.exists()) {
                    file.delete()
                }
                outputStream = FileOutputStream(file)
                val bitmap = BitmapFactory.decodeByteArray(data, 0, data.size)
                // The crop is 60% of the image height with a 1.6:1 aspect. For 1920x1080, yPx=648
                // and xPx=1036, with offsets 442 and 216. If the image is narrower than xPx,
                // createBitmap throws, the exception is caught and uri stays null.
                val yPx = (bitmap.height * 0.6).toInt()
                val xPx = (yPx * 1.6).toInt()
                val finalBitmap = Bitmap.createBitmap(bitmap, (bitmap.width - xPx) / 2, (bitmap.height - yPx) / 2, xPx, yPx)
                // The JPEG is written at quality 50, and the Uri is only set when compress reports
                // success.
                if (finalBitmap.compress(Bitmap.CompressFormat.JPEG, 50, outputStream)) {
                    uri = Uri.fromFile(file)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                try {
                    // The stream is closed whether or not decoding or compression threw.
                    outputStream?.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        val intent = Intent()
        intent.putExtra("id_picture_path", uri)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        cameraManager?.close()
        // The reference is cleared after close(), so any later cameraManager?. call in this
        // activity does nothing.
        cameraManager = null
    }
}
