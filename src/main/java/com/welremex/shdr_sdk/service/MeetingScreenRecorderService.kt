/*
 * Runs as a foreground service while recording. Each start command copies the caller's extras into
 * fields, then posts an ongoing low-importance notification and calls startForeground with id 110.
 * On Android O and later the channel must exist before that call. Binding returns a bare Binder
 * with no methods, so clients gain no API through it.
 */
package com.welremex.shdr_sdk.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.projection.MediaProjectionManager
import android.os.Binder
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.util.Log
import com.welremex.shdr_sdk.R
import java.util.ArrayList
import java.util.Objects

class MeetingScreenRecorderService : Service() {
    private var mResultCode = -1
    private var mResultData: Intent? = null
    private var projectionManager: MediaProjectionManager? = null
    private var handler: Handler? = null
    private var mDirPath: String? = null
    private var mDensityDpi: Int? = -1
    private var mPolicyNumList: ArrayList<String>? = null

    /**
     * A null intent, which a sticky restart delivers, leaves the fields at their earlier values,
     * and the notification is still posted.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent != null) {
            // Missing extras fall back to -1 for code and densityDpi and to an empty list for
            // policyNumList.
            mResultCode = intent.getIntExtra("code", -1)
            mResultData = intent.getParcelableExtra("data")
            mDirPath = intent.getStringExtra("dirPath") ?: ""
            mDensityDpi = intent.getIntExtra("densityDpi", -1)
            mPolicyNumList = intent.getStringArrayListExtra("policyNumList") ?: ArrayList<String>()
        }
        handleActionRemote()
        // The base Service implementation returns START_STICKY, so the system may recreate the
        // service after killing it.
        return super.onStartCommand(intent, flags, startId)
    }

    private fun handleActionRemote() {
        createNotificationChannel()
    }

    private fun createNotificationChannel() {
        val builder = Notification.Builder(applicationContext)
        builder.setLargeIcon(
            BitmapFactory.decodeResource(
                resources,
                R.mipmap.icon_pending_unselected_tpsl
            )
        ) //通知图标
            .setSmallIcon(R.mipmap.icon_pending_unselected_tpsl)
            .setContentText("录制中......") // 创建通知的时间
            .setWhen(System.currentTimeMillis())
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This channel id must match the one registered below. Registering an existing id
            // again leaves that channel in place.
            builder.setChannelId("notification_id")
        }
        val notification: Notification
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager =
                Objects.requireNonNull(
                    getSystemService(NOTIFICATION_SERVICE),
                    "null cannot be cast to non-null type android.app.NotificationManager"
                ) as NotificationManager
            val channel = NotificationChannel(
                "notification_id",
                "notification_name",
                NotificationManager.IMPORTANCE_LOW
            )
            notificationManager.createNotificationChannel(channel)
        }
        notification = builder.build() // 获取构建好的Notification
        // On O and later the channel's IMPORTANCE_LOW governs sound, so this default only affects
        // older releases.
        notification.defaults = Notification.DEFAULT_SOUND
        //设置为默认的声音
        startForeground(110, notification)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onBind(intent: Intent): IBinder? {
        val service = InnerIBinder()
        Log.d("Service", "WorkService@" + hashCode() + ".onBind()")
        return service
    }

    private class InnerIBinder : Binder()
}
