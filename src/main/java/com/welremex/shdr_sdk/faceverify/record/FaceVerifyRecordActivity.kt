/*
 * Shows a live camera preview and records a short video, handing the saved file path back to the
 * caller. Tapping the record button calls startRecord, which starts FaceVerifyRecordManager
 * writing to a new file and posts a countdown runnable on the main-thread handler. When the
 * countdown ends, finishRecord stops recording, returns the path with RESULT_OK and closes the
 * screen. A second tap before then calls stopRecord, which cancels the countdown and returns no
 * result. Recorder failures cancel the countdown and close the screen one second later.
 */
package com.welremex.shdr_sdk.faceverify.record

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.TextureView
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.welremex.shdr_sdk.R
import com.welremex.shdr_sdk.base.BaseMVPActivity
import com.welremex.shdr_sdk.extensions.showVisibility
import com.welremex.shdr_sdk.faceverify.record.camera.FaceVerifyRecordManager
import com.welremex.shdr_sdk.faceverify.record.contract.FaceVerifyRecordPresenter
import com.welremex.shdr_sdk.faceverify.record.contract.IFaceVerifyRecordPresenter
import com.welremex.shdr_sdk.faceverify.record.contract.IFaceVerifyRecordView
import com.welremex.shdr_sdk.faceverify.ui.FaceVerifyMaskView
import java.io.File

class FaceVerifyRecordActivity : BaseMVPActivity<IFaceVerifyRecordView, IFaceVerifyRecordPresenter>(),
    IFaceVerifyRecordView {

    private val mediaRecorder = FaceVerifyRecordManager.instance
    /**
     * Tied to the main looper, so posted runnables can update views directly; onDestroy clears
     * everything posted here.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    //倒计时
    private var countDownRunnable: Runnable? = null
    /**
     * Seconds still shown on screen; startRecord resets it to 3 each time.
     */
    private var countDown = 3  //三秒

    /**
     * Flipped on every tap, so even taps start recording and odd taps stop it.
     */
    private var recordStart = false

    //代理人信息
    private var agentName: String? = null
    private var agentPhone: String? = null

    override fun createPresenter(): IFaceVerifyRecordPresenter {
        return FaceVerifyRecordPresenter(this)
    }

    override fun setStatusBarColor(): Int {
        return 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_face_verify_record_activity_tpsl)

        // Either extra may be missing; the label below treats null and empty the same way.
        agentName = intent.getStringExtra("agent_name")
        agentPhone = intent.getStringExtra("agent_phone")

        initWidget()
    }

    private fun initWidget() {
        val tvRecord = findViewById<TextureView>(R.id.tv_record_tpsl)
        // The callback gets false when the camera cannot be opened; only a message is shown and
        // the screen stays open.
        mediaRecorder.startPreview(tvRecord) {
            if (!it) {
                showMessage("摄像头打开失败")
            }
        }

        //开始录制
        findViewById<ImageView>(R.id.iv_record_status_tpsl).setOnClickListener {
            recordStart = !recordStart
            if (recordStart) {
                findViewById<ImageView>(R.id.iv_record_status_tpsl)
                    .setImageResource(R.drawable.icon_stop_record_tpsl)
                findViewById<TextView>(R.id.tv_tips_tpsl).visibility = View.INVISIBLE
                //开始录制
                startRecord(createOutputVideoFile())
            } else {
                findViewById<ImageView>(R.id.iv_record_status_tpsl)
                    .setImageResource(R.drawable.icon_start_record_tpsl)
                findViewById<TextView>(R.id.tv_tips_tpsl).visibility = View.VISIBLE
                //结束录制
                stopRecord()
            }
        }

        findViewById<TextView>(R.id.tv_cancel_tpsl).setOnClickListener { onBackPressed() }

        //代理人展示
        val buffer = StringBuffer()
        // Example: name "A" and phone "1" give "代理人：A\n1"; phone alone gives "代理人：\n1"; neither
        // leaves the buffer empty and the label is hidden.
        if (!TextUtils.isEmpty(agentName) || !TextUtils.isEmpty(agentPhone)) {
            buffer.append("代理人：")
        }
        if (!TextUtils.isEmpty(agentName)) {
            buffer.append(agentName)
        }
        if (!TextUtils.isEmpty(agentPhone)) {
            if (buffer.isNotEmpty()) {
                buffer.append("\n")
            }
            buffer.append(agentPhone)
        }
        if (TextUtils.isEmpty(buffer)) {
            findViewById<TextView>(R.id.tv_holder_tpsl).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tv_holder_tpsl).visibility = View.VISIBLE
        }
        findViewById<TextView>(R.id.tv_holder_tpsl).text = buffer


        // Runs 300 ms later instead of in onCreate, when views have not been laid out yet. It
        // gives both the tips area and the mask the mask's oval height.
        findViewById<RelativeLayout>(R.id.tips_view).postDelayed({
            val params = findViewById<RelativeLayout>(R.id.tips_view).layoutParams
            params.height = findViewById<FaceVerifyMaskView>(R.id.mask_view).getOvalHeight()
            findViewById<RelativeLayout>(R.id.tips_view).layoutParams = params

            val params1 = findViewById<FaceVerifyMaskView>(R.id.mask_view).layoutParams
            params1.height = findViewById<FaceVerifyMaskView>(R.id.mask_view).getOvalHeight()
            findViewById<FaceVerifyMaskView>(R.id.mask_view).layoutParams = params1
        }, 300)
    }

    //创建录制文件
    private fun createOutputVideoFile(): String {
        // Folder in the app's external files directory, created on first use.
        val outputDir = "${this.getExternalFilesDir("")}/faceVerify"
        val fileDir = File(outputDir)
        if (!fileDir.exists()) {
            fileDir.mkdirs()
        }

        // Named by the current time in milliseconds, for example faceVerify/1712345678901.mp4. The
        // empty file is created before the recorder writes to it.
        val path = outputDir.plus("/${System.currentTimeMillis()}").plus(".mp4")
        val file = File(path)
        if (!file.exists()) {
            file.createNewFile()
        }

        return path
    }

    private fun startRecord(outputFilePath: String) {
        val tvDown = findViewById<TextView>(R.id.tv_count_down_tpsl)
        tvDown.showVisibility()

        countDown = 3
        tvDown.text = countDown.toString()

        //开始录制
        mediaRecorder.startRecord(outputFilePath, { start ->
            Log.d("face_verify", "startRecorder: $start")
            if (!start) {
                showMessage("开始录制失败，请重新录制")
                // Cancels the pending countdown, so finishRecord cannot report a failed recording
                // as a success.
                countDownRunnable?.let { mainHandler.removeCallbacks(it) }
                mainHandler.postDelayed({
                    finish()
                }, 1000)

            }
        }, { what, extra ->
            Log.d("face_verify", "onError: what = $what, extra = $extra")
            showMessage("开始录制失败，请重新录制，what = $what, extra = $extra")
            countDownRunnable?.let { mainHandler.removeCallbacks(it) }
            mainHandler.postDelayed({
                finish()
            }, 1000)
        })

        // Trace: 3 is shown at start. After 1 s the runnable shows 2, after 2 s it shows 1, and
        // after 3 s it sees 1 and finishes the recording.
        countDownRunnable = object : Runnable {
            override fun run() {
                if (countDown == 1) {
                    //最后一秒再停止录制
                    finishRecord(outputFilePath)
                } else {
                    countDown--
                    val tvDown = findViewById<TextView>(R.id.tv_count_down_tpsl)
                    tvDown.text = countDown.toString()
                    mainHandler.postDelayed(this, 1000)
                }
            }
        }
        // The first tick is delayed one second so that "3" stays visible for a full second.
        mainHandler.postDelayed(countDownRunnable!!, 1000)
    }

    private fun stopRecord() {

        //停止录制
        mediaRecorder.stopRecord()

        // Removing the runnable ends the countdown, so a manual stop returns no result.
        countDownRunnable?.let { mainHandler.removeCallbacks(it) }

        val tvDown = findViewById<TextView>(R.id.tv_count_down_tpsl)
        tvDown.showVisibility(false)
    }

    private fun finishRecord(outputFilePath: String) {
        //结束录制
        stopRecord()

        val resultIntent = Intent()
        resultIntent.putExtra("record_file_path", outputFilePath)
        // The caller reads the video location from the "record_file_path" extra.
        setResult(RESULT_OK, resultIntent)
        finish()
    }

    override fun onDestroy() {
        mediaRecorder.close()
        // Passing null removes every pending runnable, including delayed finish() calls, so none
        // runs after the screen is destroyed.
        mainHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
