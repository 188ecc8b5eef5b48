/*
 * Runs a set of pre-recording device checks (battery, storage, network, no headset, media volume)
 * plus an optional server verification, shows a pass or fail icon for each, and reports the
 * combined result to a listener. Each check writes its own boolean flag, and notifyCheckResult
 * ANDs all six flags and calls the listener, so the listener may be called many times with
 * changing results. Construction inflates the layout, runs every check once and posts a first
 * report 300 ms later. When a QR code is given, the code is drawn and verifyHandler polls the
 * service until verification succeeds. The host calls the recheck and headset-change methods as
 * conditions change, and must call onDestroy to stop pending callbacks and the coroutine job.
 */
package com.welremex.shdr_sdk.record.ui

import android.content.Context
import android.media.AudioManager
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.welremex.shdr_sdk.R
import com.welremex.shdr_sdk.extensions.showToast
import com.welremex.shdr_sdk.extensions.showVisibility
import com.welremex.shdr_sdk.service.RecordService
import com.welremex.shdr_sdk.service.ServiceManager
import com.welremex.shdr_sdk.service.model.QRCode
import com.welremex.shdr_sdk.utils.BitmapUtils
import com.welremex.shdr_sdk.utils.DisplayUtils
import com.welremex.shdr_sdk.utils.SystemUtils
import com.welremex.shdr_sdk.utils.launchUI
import com.welremex.shdr_sdk.utils.withContextCommonPool

import kotlinx.coroutines.Job

class PreRecordHintView : RelativeLayout {
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Created only when a QR code is present; it carries only the polling runnable, so clearing it
     * on success leaves mainHandler's pending report untouched.
     */
    internal var verifyHandler: Handler? = null

    private lateinit var onCheckFinishListener: (success: Boolean) -> Unit
    private var qrCode: QRCode? = null
    /**
     * Parent job of the polling coroutines; cancelling it in onDestroy stops in-flight requests
     * from touching the view afterwards.
     */
    private var job: Job? = null

    private var storageCheckSucc = false
    private var batteryCheckSucc = false
    private var volumeCheckSucc = false
    private var earphoneCheckSucc = false
    private var networkCheckSucc = false
    /**
     * Becomes true at once when no QR code is given, otherwise only after a successful poll;
     * reCheckAll never resets it.
     */
    internal var verifyCheckSucc = false

    internal var sessionId: String? = null
    /**
     * Assigned only in handleVerify, which is the only caller of startVerifyCheck, so it is set
     * before any poll uses it.
     */
    internal lateinit var service: RecordService

    constructor(
        context: Context,
        attrs: AttributeSet,
        qrCode: QRCode? = null,
        sessionId: String? = null,
        onCheckFinishListener: (success: Boolean) -> Unit
    ) : super(context, attrs) {
        this.onCheckFinishListener = onCheckFinishListener
        this.qrCode = qrCode
        this.sessionId = sessionId
        init()
    }

    constructor(
        context: Context,
        qrCode: QRCode? = null,
        sessionId: String? = null,
        onCheckFinishListener: (success: Boolean) -> Unit
    ) : super(context) {
        this.onCheckFinishListener = onCheckFinishListener
        this.qrCode = qrCode
        this.sessionId = sessionId
        init()
    }

    private fun init() {
        // The layout must be attached before the checks run, because each check looks up its icon
        // by id in this view.
        LayoutInflater.from(context).inflate(R.layout.layout_prerecord_hint_tpsl, this, true)
        setBackgroundColor(resources.getColor(R.color.default_camera_background_tpsl))
        checkBattery()
        checkStorage()
        checkNetwork()
        checkEarPhoneConnect()
        checkVolume()
        handleVerify()
        // The first report is posted rather than called directly, so the listener runs 300 ms
        // later on the main thread, after the constructor has returned.
        mainHandler.postDelayed(object : Runnable {
            override fun run() {
                notifyCheckResult()
            }
        }, 300)
    }

    private fun handleVerify() {
        // Without a QR code no verification is required, so no service, job or handler is created.
        if (qrCode == null) {
            verifyCheckSucc = true
            return
        }
        service = ServiceManager.instance.createService(RecordService::class.java)
        job = Job()
        verifyHandler = Handler(Looper.getMainLooper())
        val llQrCodeLayout = findViewById<LinearLayout>(R.id.ll_qr_code_tpsl)
        llQrCodeLayout.showVisibility()
        val iv = findViewById<ImageView>(R.id.iv_qrcode_tpsl)
        iv.showVisibility()
        // The QR image is 150 dp square, converted to pixels for the current display density.
        iv.setImageBitmap(
            BitmapUtils.generateQRImage(
                qrCode!!.qrcodeContent,
                DisplayUtils.dip2px(iv.context, 150f),
                DisplayUtils.dip2px(iv.context, 150f)
            )
        )
        startVerifyCheck()
    }

    private fun startVerifyCheck() {
        // With no session id nothing is polled, so verifyCheckSucc stays false and the combined
        // result can never pass.
        if (sessionId == null) {
            showToast(context, "sessionId为空")
            return
        }
        // Poll the verify result every 2s, starting after 10s, until it succeeds
        verifyHandler?.postDelayed(object : Runnable {
            override fun run() {
                launchUI(job) {
                    try {
                        val verifyResp = withContextCommonPool {
                            // blockingFirst waits on a common-pool thread, not the main thread;
                            // anything it throws is caught below and the poll is retried.
                            service.verifyCheck(sessionId!!).blockingFirst()
                        }
                        // Both the agent and the applicant/insured checks must pass; a success
                        // response with null data counts as not verified.
                        if (verifyResp.isSuccess
                            && verifyResp.data != null
                            && verifyResp.data!!.agentVerifySucc()
                            && verifyResp.data!!.appntInsuredVerifySucc()
                        ) {
                            verifyCheckSucc = true
                            verifyHandler?.removeCallbacksAndMessages(null)
                            val llVerifyResult = findViewById<LinearLayout>(R.id.ll_verify_success_tpsl)
                            llVerifyResult.showVisibility()
                            notifyCheckResult()
                            return@launchUI
                        }
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }
                // Rescheduled right after launching, without waiting for the response, so requests
                // start at 10 s, 12 s, 14 s and so on.
                verifyHandler?.postDelayed(this, 2000)
            }
        }, 10000)

    }

    private fun checkBattery() {
        val batteryLeft = SystemUtils.getBatteryLeft(context)
        // A reading of 20 passes and 19 fails.
        batteryCheckSucc = batteryLeft >= 20
        findViewById<ImageView>(R.id.iv_battery_check_tpsl).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_battery_check_tpsl).setImageResource(
            if (batteryCheckSucc) R.drawable.icon_pre_record_check_succ_tpsl
            else R.drawable.icon_pre_record_check_fail_tpsl
        )

    }

    private fun checkStorage() {
        val storageLeft = SystemUtils.getStorageLeftInGB(context)
        // Passes only with at least 1 GB of free storage.
        storageCheckSucc = storageLeft >= 1
        findViewById<ImageView>(R.id.iv_storage_check_tpsl).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_storage_check_tpsl).setImageResource(
            if (storageCheckSucc) R.drawable.icon_pre_record_check_succ_tpsl
            else R.drawable.icon_pre_record_check_fail_tpsl
        )
    }

    private fun checkVolume() {
        val maxVolume = SystemUtils.getMaxVolume(context, AudioManager.STREAM_MUSIC)
        val currentVolume = SystemUtils.getCurrentVolume(context, AudioManager.STREAM_MUSIC)
        // A non-positive maximum counts as a pass. With max 15, current 9 gives 0.6 and passes,
        // while current 8 gives about 0.53 and fails.
        volumeCheckSucc = maxVolume <= 0 || (currentVolume * 1.0f / maxVolume) >= 0.6f
        findViewById<ImageView>(R.id.iv_volume_check_tpsl).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_volume_check_tpsl).setImageResource(
            if (volumeCheckSucc) R.drawable.icon_pre_record_check_succ_tpsl
            else R.drawable.icon_pre_record_check_fail_tpsl
        )
    }

    private fun checkEarPhoneConnect() {
        // The check is inverted: it passes only when no earphone is connected.
        earphoneCheckSucc = !SystemUtils.isEarPhoneConnect(context)
        updateEarPhoneConnectUI()
    }

    private fun updateEarPhoneConnectUI() {
        findViewById<ImageView>(R.id.iv_earphone_check_tpsl).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_earphone_check_tpsl).setImageResource(
            if (earphoneCheckSucc) R.drawable.icon_pre_record_check_succ_tpsl
            else R.drawable.icon_pre_record_check_fail_tpsl
        )
    }

    private fun checkNetwork() {
        val isNetworkAvailable = SystemUtils.isNetworkAvailable(context)
        networkCheckSucc = isNetworkAvailable
        findViewById<ImageView>(R.id.iv_network_check_tpsl).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_network_check_tpsl).setImageResource(
            if (isNetworkAvailable) R.drawable.icon_pre_record_check_succ_tpsl
            else R.drawable.icon_pre_record_check_fail_tpsl
        )
    }

    fun reCheckBattery() {
        checkBattery()
        notifyCheckResult()
    }

    fun reCheckVolume() {
        checkVolume()
        notifyCheckResult()
    }

    fun wiredHeadsetConnectChange(conencted: Boolean) {
        // The event covers only the wired side, so the Bluetooth state is queried too. Unplugging
        // a wired headset while a Bluetooth one stays connected still fails.
        earphoneCheckSucc = !conencted && !SystemUtils.isBluetoothHeadsetConnect()
        updateEarPhoneConnectUI()
        notifyCheckResult()
    }

    fun bluetoothHeadsetConnectChange(conencted: Boolean) {
        // Mirrors the wired case: a Bluetooth disconnect passes only if no wired headset is
        // plugged in.
        earphoneCheckSucc = !conencted && !SystemUtils.isWiredHeadsetConnect(context)
        updateEarPhoneConnectUI()
        notifyCheckResult()
    }

    fun reCheckNetwork() {
        checkNetwork()
        notifyCheckResult()
    }

    /**
     * Repeats the device checks but not verification, which keeps its last state.
     */
    fun reCheckAll() {
        checkBattery()
        checkStorage()
        checkNetwork()
        checkEarPhoneConnect()
        checkVolume()
        notifyCheckResult()
    }

    fun notifyCheckResult() {
        // A single false flag fails the whole result. For example, if every check passes except
        // volume, the listener receives false.
        val checkSucc =
            batteryCheckSucc && storageCheckSucc && volumeCheckSucc && earphoneCheckSucc && networkCheckSucc && verifyCheckSucc
        onCheckFinishListener(checkSucc)
    }

    fun onDestroy() {
        // Cancelling the job and clearing both handlers means no pending report or poll fires
        // after teardown.
        job?.cancel()
        mainHandler.removeCallbacksAndMessages(null)
        verifyHandler?.removeCallbacksAndMessages(null)
    }
}
