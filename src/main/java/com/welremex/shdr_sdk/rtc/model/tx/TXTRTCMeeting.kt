package com.welremex.shdr_sdk.rtc.model.tx

import android.content.Context
import com.tencent.trtc.TRTCCloud
import com.tencent.trtc.TRTCCloudDef
import com.tencent.trtc.TRTCCloudListener
import com.welremex.shdr_sdk.rtc.model.meeting.TRTCMeeting
import com.welremex.shdr_sdk.rtc.record.MeetingRecordManager
import com.welremex.shdr_sdk.rtc.record.SpeechRecognitionRunnable

/**
 * Holds the TRTCCloud of the meeting and turns its listener events into room callbacks and
 * delegate calls; its audio frames go to the recording (the mix of all, 48 kHz mono) and, while a
 * speech step listens, to the speech recognition (far end and microphone, 16 kHz mono, 640 B).
 */
class TXTRTCMeeting private constructor() : TRTCCloudListener(), TRTCCloudListener.TRTCAudioFrameListener {

    companion object {
        private val instance = TXTRTCMeeting()

        @JvmStatic
        fun getInstance() = instance
    }

    private lateinit var mTRTCCloud: TRTCCloud

    var delegate: TRTCMeeting.Delegate? = null

    @Volatile
    var speechRecognition: SpeechRecognitionRunnable? = null

    private var enterCallback: ((Int, String) -> Unit)? = null

    private var exitCallback: ((Int, String) -> Unit)? = null

    fun init(context: Context) {
        mTRTCCloud = TRTCCloud.sharedInstance(context)
        mTRTCCloud.setListener(this)
        mTRTCCloud.setAudioFrameListener(this)
        mTRTCCloud.setCapturedAudioFrameCallbackFormat(audioFormat(16000, 320))
        mTRTCCloud.setMixedPlayAudioFrameCallbackFormat(audioFormat(16000, 320))
        mTRTCCloud.setMixedAllAudioFrameCallbackFormat(audioFormat(48000, 960))
    }

    private fun audioFormat(rate: Int, samples: Int) =
        TRTCCloudDef.TRTCAudioFrameCallbackFormat().apply { sampleRate = rate; channel = 1; samplesPerCall = samples }

    fun getmTRTCCloud() = mTRTCCloud

    fun enterRoom(sdkAppId: Int, roomId: Int, userId: String, userSig: String, callback: (Int, String) -> Unit) {
        enterCallback = callback
        mTRTCCloud.enterRoom(TRTCCloudDef.TRTCParams().apply {
            this.sdkAppId = sdkAppId
            this.roomId = roomId
            this.userId = userId
            this.userSig = userSig
        }, TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL)
    }

    fun exitRoom(callback: (Int, String) -> Unit) {
        exitCallback = callback
        mTRTCCloud.exitRoom()
    }

    // result: the milliseconds entering took, or a negative error code
    override fun onEnterRoom(result: Long) {
        enterCallback?.invoke(if (result < 0) result.toInt() else 0, if (result < 0) "enter room fail: $result" else "enter room success")
        enterCallback = null
    }

    override fun onExitRoom(reason: Int) {
        exitCallback?.invoke(0, "exit room success")
        exitCallback = null
    }

    override fun onRemoteUserEnterRoom(userId: String) {
        delegate?.onUserEnterRoom(userId)
    }

    override fun onRemoteUserLeaveRoom(userId: String, reason: Int) {
        delegate?.onUserLeaveRoom(userId)
    }

    override fun onCapturedAudioFrame(frame: TRTCCloudDef.TRTCAudioFrame) {
        speechRecognition?.addMicAudioData(frame.data)
    }

    override fun onMixedPlayAudioFrame(frame: TRTCCloudDef.TRTCAudioFrame) {
        speechRecognition?.addMediaAudioData(frame.data)
    }

    // the muxer takes it only while recording
    override fun onMixedAllAudioFrame(frame: TRTCCloudDef.TRTCAudioFrame) {
        MeetingRecordManager.getInstance().addMixedAudioData(frame.data)
    }
}
