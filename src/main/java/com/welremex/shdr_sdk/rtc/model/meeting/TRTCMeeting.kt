/*
 * Holds one process-wide meeting object over the shared TXTRTCMeeting. login only validates and
 * stores the credentials; enterMeeting hands them to tx.enterRoom, so login has to succeed first.
 * Room events reach the Delegate stored on tx through setDelegate. Camera, microphone and remote
 * video calls go straight to tx's TRTCCloud.
 */
package com.welremex.shdr_sdk.rtc.model.meeting

import android.content.Context
import com.tencent.rtmp.ui.TXCloudVideoView
import com.tencent.trtc.TRTCCloudDef
import com.welremex.shdr_sdk.rtc.model.tx.TXTRTCMeeting

/**
 * The meeting room of the remote recording: login keeps the credentials, enterMeeting joins the
 * room with them. Callbacks get code 0 on success, otherwise an error code and its message.
 */
class TRTCMeeting private constructor(context: Context) {

    companion object {
        /**
         * Built once under the companion lock from the application context, so the context passed
         * in is not the one kept.
         */
        private var instance: TRTCMeeting? = null

        @JvmStatic
        @Synchronized
        fun sharedInstance(context: Context) =
            instance ?: TRTCMeeting(context.applicationContext).also { instance = it }
    }

    interface Delegate {
        fun onUserEnterRoom(userId: String)
        fun onUserLeaveRoom(userId: String)
    }

    /**
     * Initialising tx here registers its listeners and frame formats before any call below reaches
     * getmTRTCCloud.
     */
    private val tx = TXTRTCMeeting.getInstance().apply { init(context) }
    private var sdkAppId = 0
    private var userId: String? = null
    private var userSig: String? = null

    fun login(sdkAppId: Int, userId: String?, userSig: String?, callback: (code: Int, msg: String) -> Unit) {
        // No server is contacted. For example, sdkAppId 0 or an empty userSig fails with -1 and
        // leaves earlier credentials in place.
        if (sdkAppId <= 0 || userId.isNullOrEmpty() || userSig.isNullOrEmpty()) {
            callback(-1, "login fail: sdkAppId, userId or userSig missing")
            return
        }
        this.sdkAppId = sdkAppId
        this.userId = userId
        this.userSig = userSig
        callback(0, "login success")
    }

    fun setDelegate(delegate: Delegate?) {
        tx.delegate = delegate
    }

    fun enterMeeting(roomId: Int, callback: (code: Int, msg: String) -> Unit) {
        val id = userId
        val sig = userSig
        // Without login nothing reaches tx; otherwise the code and message arrive later through
        // tx's onEnterRoom.
        if (id == null || sig == null) return callback(-1, "enter room fail: not logged in")
        tx.enterRoom(sdkAppId, roomId, id, sig, callback)
    }

    fun leaveMeeting(callback: (code: Int, msg: String) -> Unit) = tx.exitRoom(callback)

    fun startCameraPreview(isFront: Boolean, view: TXCloudVideoView) = tx.getmTRTCCloud().startLocalPreview(isFront, view)

    /**
     * Local audio starts at speech quality.
     */
    fun startMicrophone() = tx.getmTRTCCloud().startLocalAudio(TRTCCloudDef.TRTC_AUDIO_QUALITY_SPEECH)

    fun startRemoteView(userId: String, view: TXCloudVideoView) =
        tx.getmTRTCCloud().startRemoteView(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG, view)

    fun stopRemoteView(userId: String) = tx.getmTRTCCloud().stopRemoteView(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG)
}
