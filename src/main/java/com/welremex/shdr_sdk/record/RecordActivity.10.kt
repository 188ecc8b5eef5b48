package com.welremex.shdr_sdk.record

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothHeadset
import android.content.BroadcastReceiver
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.media.AudioManager
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.elvishew.xlog.XLog
import com.example.common.event.DoubleRecordingMode
import com.iflytek.cloud.SpeechSynthesizer
import com.iflytek.cloud.SynthesizerListener
import com.welremex.shdr_sdk.R
import com.welremex.shdr_sdk.base.BaseMVPActivity
import com.welremex.shdr_sdk.dialog.BackHomeWarningDialog
import com.welremex.shdr_sdk.dialog.BaseSelectDialog
import com.welremex.shdr_sdk.extensions.showVisibility
import com.welremex.shdr_sdk.record.camera.RecordManager
import com.welremex.shdr_sdk.record.contract.IRecordPresenter
import com.welremex.shdr_sdk.record.contract.IRecordView
import com.welremex.shdr_sdk.record.model.PreviewResult
import com.welremex.shdr_sdk.record.task.AITask
import com.welremex.shdr_sdk.record.task.IMediaData
import com.welremex.shdr_sdk.record.ui.ElectronicSignView
import com.welremex.shdr_sdk.service.WSManager
import com.welremex.shdr_sdk.service.model.RecordResult
import com.welremex.shdr_sdk.service.model.StepItem
import com.welremex.shdr_sdk.upload.service.OnUploadListener
import com.welremex.shdr_sdk.upload.service.UploadManager
import com.welremex.shdr_sdk.utils.FileUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File

class RecordActivity : BaseMVPActivity<IRecordView, IRecordPresenter>(), IRecordView, IMediaData, LifecycleOwner, AITask.CallBack, ElectronicSignView.OnElectronicSignListener, SynthesizerListener, AudioManager.OnAudioFocusChangeListener, OnUploadListener {
    private var backHomeWarningDialog: BackHomeWarningDialog? = null
    private lateinit var contNo: String
    private var dialogDoubleChannel: BaseSelectDialog? = null
    lateinit var dirPath: String
    private var exceptionDialog: BackHomeWarningDialog? = null
    private var finished = false
    lateinit var handler: Handler
    private lateinit var recordResult: RecordResult
    private var speechExceptionDialog: BaseSelectDialog? = null
    private var speechFinishTime = 0
    private var speechSynthesizer: SpeechSynthesizer? = null
    private var stepStartTime = 0
    private var uploadProgress = 0
    private var recordManager = RecordManager.instance
    private var currentStep = -1
    private var stepItems = ArrayList<StepItem>()
    private var speakArrays = ArrayList<String>()
    private var speechErrorCode = 0

    private fun showBackHomeWarningDialog() {
        // No dialog once the activity has finished; the isShowing check keeps repeated calls from
        // stacking dialogs, and the dialog is built once and reused.
        if (finished) return;
        if (backHomeWarningDialog?.isShowing == true) return;
        if (backHomeWarningDialog == null) {
            backHomeWarningDialog = BackHomeWarningDialog.Builder()
                .setContext(this)
                .setMessage(resources.getString(R.string.video_interrupted_tpsl))
                .setOnConfirmListener {
                    backHomeWarningDialog!!.dismiss()
                    exit()
                }.build()
        }
        // The user must press confirm, which always exits; touch-outside and back cannot dismiss
        // it.
        backHomeWarningDialog?.setCanceledOnTouchOutside(false)
        backHomeWarningDialog?.setCancelable(false)
        backHomeWarningDialog?.show()
    }


    private fun showExceptionDialog() {
        if (finished) return;
        if (exceptionDialog?.isShowing == true) return;
        if (exceptionDialog == null) {
            exceptionDialog = BackHomeWarningDialog.Builder()
                .setContext(this)
                .setMessage(resources.getString(R.string.video_exception_tpsl))
                .setOnConfirmListener {
                    exceptionDialog!!.dismiss()
                    exit()
                }.build()
        }
        exceptionDialog?.setCanceledOnTouchOutside(false)
        exceptionDialog?.setCancelable(false)

        exceptionDialog?.show()
    }

    private fun showSpeechExceptionDialog() {
        if (finished) return;
        if (speechExceptionDialog?.isShowing == true) return;
        if (speechExceptionDialog == null) {
            speechExceptionDialog = BaseSelectDialog.Builder()
                .setContext(this)
                .setMessage("[$speechErrorCode]语音播报失败，是否重试？")
                .setConfirmText("重试")
                .setCancelText("跳过")
                .setOnCancelListener {
                    speechExceptionDialog!!.dismiss()
                    skipStep()
                }
                .setOnConfirmListener {
                    speechExceptionDialog!!.dismiss()
                    setParam()
                    //开始播报文字
                    speechSynthesizer?.let {
                        // A retry replays only the first entry of speakArrays, which must not be
                        // empty here.
                        it.startSpeaking(speakArrays[0], this)
                    }
                }
                .build()
        }
        speechExceptionDialog?.setCancelable(false)
        speechExceptionDialog?.setCanceledOnTouchOutside(false)

        speechExceptionDialog?.show()
    }

    private fun skipStep() {
        // currentStep starts at -1, so this needs a step to have begun; it reports the current
        // step as done with a speech failure.
        stepItems[currentStep].apply {
            onRecognitionResult(
                PreviewResult(
                    stepID, stepName,
                    stepStartTime, speechFinishTime,
                    true,
                    false,
                    "语音播报失败",
                    if (this.docShow == null || !isElectronicSignAvailable()) null else false,
                    if (this.docShow == null || !isElectronicSignAvailable()) null else this.docShow?.needSign,
                    if (this.docShow == null || !isElectronicSignAvailable()) null else "语音播报失败"
                )
            )
        }
        // The step result is reported before the steps are ended.
        endSteps()
    }

    /**
     * 广播接收器
     */
    private lateinit var mReceiver: BroadcastReceiver
    private fun registerBroadcastReceiver() {
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_BATTERY_CHANGED)//监听电池变化
        filter.addAction(Intent.ACTION_HEADSET_PLUG)//监听有线耳机拔插
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)//监听蓝牙耳机连接状态
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)//监听蓝牙开关状态
        filter.addAction("android.media.VOLUME_CHANGED_ACTION")//监听音量控制
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)//监听网络状态
        registerReceiver(mReceiver, filter)
    }

    /**
     * 关闭广播接收器
     */
    private fun unRegisterBroadcastReceiver() {
        unregisterReceiver(mReceiver)
    }

    override fun onBackPressed() {
        showWarningDialog()
    }

    override fun onSpeakBegin() {
    }

    override fun onSpeakPaused() {
    }

    override fun onSpeakResumed() {
    }

    override fun onSpeakProgress(percent: Int, beginPos: Int, endPos: Int) {
    }

    override fun onBufferProgress(percent: Int, beginPos: Int, endPos: Int, info: String?) {
    }


    override fun onStop() {
        super.onStop()
        // Speech is cut when the screen is no longer visible, so no prompt plays in the
        // background.
        speechSynthesizer?.stopSpeaking()
    }

    override fun onRestart() {
        super.onRestart()
        // Coming back from the background counts as an interrupted recording, so the user is sent
        // back through the warning dialog.
        showBackHomeWarningDialog()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMessage1(
        mode: DoubleRecordingMode
    ) {
        // Only the "local" mode is handled here; other modes are ignored.
        if (mode.mode != "local") return
        XLog.e("已弹出弹框：${mode.msg}")
        if (dialogDoubleChannel == null) {
            dialogDoubleChannel = BaseSelectDialog.Builder()
                .setContext(this)
                .setMessage(mode.msg)
                .setCancelText("否").setConfirmText("确定")
                .showCancel(false)
                .setOnConfirmListener {
                    dialogDoubleChannel!!.dismiss()

                    // 重新进入主页
                    val intent = Intent()
                    intent.action = "com.example.framework.start.MainActivity"
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(intent)
                    exit()
                }.setOnCancelListener {
                    dialogDoubleChannel!!.dismiss()
                    // 重新进入主页
                    val intent = Intent()
                    intent.action = "com.example.framework.start.MainActivity"
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(intent)
                    exit()
                }.build()
        }
        dialogDoubleChannel?.setCancelable(false)
        dialogDoubleChannel?.setCanceledOnTouchOutside(false)
        dialogDoubleChannel?.show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering first stops EventBus delivering dialog events while resources are
        // released.
        EventBus.getDefault().unregister(this)
        recordManager.close()
        // 释放资源
        speechSynthesizer?.let {
            it.stopSpeaking()
            it.destroy()
        }

        speechSynthesizer = null

        // Queued handler work is dropped so nothing runs against the destroyed activity.
        handler.removeCallbacksAndMessages(null)
        WSManager.instance.destroy()
        // unregisterReceiver throws if mReceiver was never registered, so this relies on
        // registerBroadcastReceiver having run.
        unRegisterBroadcastReceiver()
    }

    override fun onUploadProgress(complete: Long, target: Long) {
        // Upload callbacks touch views, so the work is posted to the main thread.
        runOnUiThread {
            // Long arithmetic, so complete * 100 does not overflow for large files; target must be
            // above zero. For example, 512 of 2048 bytes gives 25.
            val p = (complete * 100 / target).toInt()
            findViewById<ProgressBar>(R.id.pb_record_upload_tpsl).progress = p
            uploadProgress = p
            // A full bar is still labelled 99%, so the text never reads complete before
            // onUploadSuccess hides the progress panel.
            if (p == 100) {
                findViewById<TextView>(R.id.tv_record_upload_progress_tpsl).text = "上传中(99%)"
            } else {
                findViewById<TextView>(R.id.tv_record_upload_progress_tpsl).text = "上传中(${p}%)"
            }
            Log.d("upload_service", "uploadTask progress: $p")
        }
    }

    override fun onUploadSuccess() {
        runOnUiThread {
            Log.d("upload_service", "uploadTask success")
            val listView = findViewById<RelativeLayout>(R.id.rl_record_progress_tpsl)
            showVisibility(listView, false)
            hideLoading()
            // The finished task is removed from UploadManager before the presenter is told of
            // success.
            UploadManager.instance.remove(contNo)
            presenter.uploadSuccNotify(recordResult)
        }
    }

    override fun onUploadFail(message: String?) {
        runOnUiThread {
            ToastUtils.showShort("上传失败")
            Log.d("upload_service", "uploadTask fail: $message")
            val listView = findViewById<RelativeLayout>(R.id.rl_record_progress_tpsl)
            // On failure the panel is hidden and the task stays in UploadManager.
            showVisibility(listView, false)
            hideLoading()
        }
    }

    override fun getImageDataBitmap(): Bitmap? {
        // This activity supplies no image frame and a fixed orientation of 0.
        return null
    }

    override fun getOrientation(): Int {
        return 0
    }


    private fun deleteFile() {
        // Cleanup works under the app's external files directory.
        val dir = "${this.getExternalFilesDir("")}"
        val dirFile = File(dir)
        if (!dirFile.exists()) return
        try {
            val files = dirFile.listFiles()
            files.forEach {
                // Every top-level file whose name contains contNo is removed, not just this
                // recording's directory.
                if (it.name.contains(contNo)) {
                    FileUtils.delete(it.absolutePath)
                }
            }
            FileUtils.delete("$dir/tmpPicture") // 删除临时图片
            FileUtils.delete("$dirPath")
            FileUtils.delete("$dir/logFiles")
            FileUtils.delete("$dir/pdfFiles")
            FileUtils.delete("$dir/audioFiles") // 删除音频
            FileUtils.delete("$dir/faceVerify")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onEvent(eventType: Int, arg1: Int, arg2: Int, obj: Bundle?) {
    }

    override fun onReTryIdViewRecognition() {
    }

    override fun onAudioFocusChange(focusChange: Int) {
        // Focus changes are only logged; playback is not paused or ducked.
        when (focusChange) {
            AudioManager.AUDIOFOCUS_GAIN -> LogUtils.d("record_activity", "AudioManager.AUDIOFOCUS_GAIN")
            AudioManager.AUDIOFOCUS_LOSS -> LogUtils.d("record_activity", "AudioManager.AUDIOFOCUS_LOSS")
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> LogUtils.d("record_activity", "AudioManager.AUDIOFOCUS_LOSS_TRANSIENT")
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> LogUtils.d("record_activity", "AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK")
        }
    }
}
