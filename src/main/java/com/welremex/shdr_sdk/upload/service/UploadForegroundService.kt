/*
 * Keeps the app running as a foreground service while it is started, by posting an upload-icon
 * notification as soon as it is created; binding is refused.
 */
package com.welremex.shdr_sdk.upload.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.util.Log

import androidx.core.app.NotificationCompat

class UploadForegroundService : Service(){

    companion object {
        const val NOTIFICATION_CHANNEL = "tpsl"
        const val NOTIFICATION_ID = 256
    }

    override fun onCreate() {
        super.onCreate()
        Log.d("upload_service","onCreate")
        val notificationManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager

        // Notification channels exist only from API 26, so the channel is created only there;
        // below that, the builder's channel id is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                NOTIFICATION_CHANNEL,
                "xx双录",
                NotificationManager.IMPORTANCE_HIGH
            )
            notificationManager.createNotificationChannel(channel)
        }

        val builder = NotificationCompat.Builder(this, NOTIFICATION_CHANNEL)
            .setSmallIcon(android.R.drawable.stat_sys_upload)
        // startForeground runs in onCreate, so the service is in the foreground right after it
        // starts, and because onBind returns null it can only be started, not bound.
        startForeground(NOTIFICATION_ID, builder.build())
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
