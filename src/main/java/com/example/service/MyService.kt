/*
 * An Android Service subclass that overrides only onBind, the entry point for clients that bind to
 * it.
 */
package com.example.service

import android.app.Service
import android.content.Intent
import android.os.IBinder

class MyService : Service() {

    override fun onBind(intent: Intent): IBinder {
        TODO("Return the communication channel to the service.")
    }
}
