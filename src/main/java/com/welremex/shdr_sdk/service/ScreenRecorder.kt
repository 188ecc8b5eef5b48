/*
 * Runs screen recording as a foreground service. A caller passes a screen-capture grant (a result
 * code and a data Intent) to one of the companion start methods, which pack it into an Intent with
 * an action and extras. onHandleIntent runs on the IntentService worker thread, copies the extras
 * into fields and dispatches by action. Both handlers first call createNotificationChannel to
 * enter the foreground. Only the remote action then builds a MediaProjection and hands it to
 * MeetingRecordManager, together with the video settings from Configs.
 */
package com.welremex.shdr_sdk.service

import android.app.IntentService
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.projection.MediaProjectionManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import com.blankj.utilcode.util.ToastUtils
import com.example.common.R
import com.welremex.shdr_sdk.record.camera.RecordManager
import com.welremex.shdr_sdk.record.model.VideoModel
import com.welremex.shdr_sdk.rtc.record.MeetingRecordManager
import com.welremex.shdr_sdk.utils.Configs
import com.welremex.shdr_sdk.utils.FileUtils

/**
 * These action strings link the companion start methods to the branches of onHandleIntent; an
 * Intent with any other action is ignored.
 */
private const val ACTION_FOO = "com.welremex.shdr_sdk.service.action.FOO"
private const val ACTION_REMOTE = "com.welremex.shdr_sdk.service.action.REMOTE"

/**
 * The start methods write these extra keys and onHandleIntent reads them, so changing a key on
 * only one side makes the reader fall back to its defaults.
 */
private const val EXTRA_PARAM1 = "code"
private const val EXTRA_PARAM2 = "data"
private const val EXTRA_PARAM3 = "dirPath"
private const val EXTRA_PARAM4 = "densityDpi"
private const val EXTRA_PARAM5 = "policyNumList"

/**
 * An [IntentService] subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
class ScreenRecorder : IntentService("ScreenRecorder") {

    /**
     * These fields hold the extras of the last handled intent; -1, null and an empty string are
     * what they hold when an extra is absent.
     */
    private var mResultCode: Int = -1
    private var mResultData: Intent? = null
    private var mDirPath: String = ""
    private var mDensityDpi: Int = -1
    private lateinit var projectionManager: MediaProjectionManager
    private lateinit var handler: Handler
    private lateinit var mPolicyNumList: ArrayList<String>
    private val recordManager = RecordManager.instance

    override fun onHandleIntent(intent: Intent?) {
        if (intent == null) return
        when (intent.action) {
            ACTION_FOO -> {
                handler = object : Handler(Looper.getMainLooper()) {
                    override fun handleMessage(msg: Message) {
                        when (msg.what) {
                        }
                    }
                }
                mResultCode = intent.getIntExtra(EXTRA_PARAM1, -1)
                // This is null when the data extra is missing.
                mResultData = intent.getParcelableExtra(EXTRA_PARAM2)
                handleActionFoo(mResultCode, mResultData)
            }
            ACTION_REMOTE -> {
                // A new main-looper Handler is made for each remote intent and passed to
                // MeetingRecordManager, so any message it receives is handled on the main thread,
                // not on this worker thread.
                handler = object : Handler(Looper.getMainLooper()) {
                    override fun handleMessage(msg: Message) {
                        when (msg.what) {
                        }
                    }
                }
                mResultCode = intent.getIntExtra(EXTRA_PARAM1, -1)
                mResultData = intent.getParcelableExtra(EXTRA_PARAM2)
                // A missing dirPath becomes an empty string and a missing list becomes an empty
                // list, so the remote handler never receives null for either.
                mDirPath = intent.getStringExtra(EXTRA_PARAM3) ?: ""
                mDensityDpi = intent.getIntExtra(EXTRA_PARAM4, -1)
                mPolicyNumList =
                    intent.getStringArrayListExtra(EXTRA_PARAM5) ?: arrayListOf()
                handleActionRemote(mResultCode, mResultData, mDirPath, mDensityDpi, mPolicyNumList)
            }
        }
    }

    /**
     * Handle action Remote in the provided background thread with the provided
     * parameters.
     */
    private fun handleActionRemote(
        resultCode: Int,
        resultData: Intent?,
        dirPath: String,
        densityDpi: Int,
        policyNumList: ArrayList<String>
    ) {
        // The service enters the foreground before any other work; on Android O and later, a
        // service started with startForegroundService must call startForeground soon or the system
        // stops it.
        createNotificationChannel()

        // Below Lollipop only the notification is shown and nothing is recorded.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            projectionManager =
                getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
            // resultData must be non-null here; a missing data extra throws a NullPointerException
            // at this point.
            val mediaProjection = projectionManager.getMediaProjection(resultCode, resultData!!)

            // Returns without recording; the foreground notification stays up and the projection
            // is stopped.
            if (Configs.videoParams == null) {
                ToastUtils.showShort("视频录制参数RECORD未配置，请先配置")
                mediaProjection?.stop()
                return
            }
            // Configs.videoParams is read again into a local, so its video fields can be used
            // without further null checks.
            val videoParams = Configs.videoParams
            if (videoParams != null) {
                val videoModel = VideoModel(
                    videoParams.video.vResolutionWidth,
                    videoParams.video.vResolutionHeight,
                    videoParams.video.vBitrate,
                    videoParams.video.vFrameNum
                )
                // MeetingRecordManager takes over the recording with the main-thread handler, the
                // output directory, the DPI, the projection, and a log file created in logFiles
                // under the app's external files directory.
                MeetingRecordManager.getInstance().startRecording(
                    handler,
                    dirPath,
                    videoModel,
                    densityDpi,
                    mediaProjection,
                    FileUtils.createLogFile("${getExternalFilesDir("")}/logFiles"),
                    policyNumList
                )
            }
        }
    }

    /**
     * Handle action Foo in the provided background thread with the provided
     * parameters.
     */
    private fun handleActionFoo(resultCode: Int, resultData: Intent?) {
        // The Foo action only puts the service in the foreground; its result code and data are not
        // used.
        createNotificationChannel()
    }

    /**
     * Builds the ongoing notification and passes it to startForeground. On O and later it also
     * registers the low-importance channel that the notification refers to.
     */
    private fun createNotificationChannel() {
        val builder = Notification.Builder(this.applicationContext) // 获取Notification Builder构造类
        builder.setLargeIcon(BitmapFactory.decodeResource(this.resources, R.mipmap.ic_launcher)) //设置下拉列表的大图标
            .setSmallIcon(R.mipmap.ic_launcher) //设置状态栏的小图标
            .setContentText("is running......") //设置内容
            .setWhen(System.currentTimeMillis()) //设置创建的时间

        //设置Notification的ChannelID
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationId = "notification_id"
            builder.setChannelId(notificationId)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This channel uses the same id as the one set on the builder, and it is created
            // before startForeground is called, because on O and later the channel must already
            // exist.
            val channel = NotificationChannel(
                "notification_id",
                "notification_name",
                NotificationManager.IMPORTANCE_LOW
            )
            val notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
        //获取构建好的Notification
        val notification = builder.build()
        notification.defaults = Notification.DEFAULT_SOUND //设置为默认的声音
        // Each intent calls this again with the same id, which updates the one foreground
        // notification rather than adding another.
        startForeground(110, notification)
    }

    /**
     * Started intents are queued; IntentService handles them one at a time on its worker thread
     * and stops itself when the queue is empty.
     */
    companion object {
        /**
         * Starts this service to perform action Foo with the given parameters. If
         * the service is already performing a task this action will be queued.
         *
         * @see IntentService
         */
        @JvmStatic
        fun startActionFoo(context: Context, resultCode: Int, resultData: Intent) {
            val intent = Intent(context, ScreenRecorder::class.java).apply {
                action = ACTION_FOO
                putExtra(EXTRA_PARAM1, resultCode)
                putExtra(EXTRA_PARAM2, resultData)
            }
            // On O and later the service must be started as a foreground service, which matches
            // the startForeground call made by both handlers.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent)
            } else {
                context.startService(intent)
            }
        }

        /**
         * Starts this service to perform action Remote with the given parameters. If
         * the service is already performing a task this action will be queued.
         *
         * @see IntentService
         */
        @JvmStatic
        fun startActionRemote(
            context: Context,
            resultCode: Int,
            resultData: Intent,
            dirPath: String,
            densityDpi: Int,
            policyNumList: ArrayList<String>
        ) {
            // Each argument goes under its EXTRA key, so the remote branch of onHandleIntent can
            // read it back.
            val intent = Intent(context, ScreenRecorder::class.java).apply {
                action = ACTION_REMOTE
                putExtra(EXTRA_PARAM1, resultCode)
                putExtra(EXTRA_PARAM2, resultData)
                putExtra(EXTRA_PARAM3, dirPath)
                putExtra(EXTRA_PARAM4, densityDpi)
                putStringArrayListExtra(EXTRA_PARAM5, policyNumList)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent)
            } else {
                context.startService(intent)
            }
        }
    }

}
