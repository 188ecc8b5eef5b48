/*
 * Holds string constants: log tags for SDK modules, each a lowercase snake_case name, followed by
 * three single-letter codes.
 */
package com.welremex.shdr_sdk.utils

/**
 * 所有的tag存放于此
 */
object TAG {
    const val MEETING_ACTIVITY = "meeting_activity"
    const val RECORDING = "video_recording"
    const val WEB_SOCKET = "websocket"
    const val FACE_VERIFY = "face_verify"
    const val RECORDING_STATE = "media_muxer_state"
    const val PLAY_MUSIC = "music_play"
    const val SMS_VERIFY = "sms_verify"
    const val SCROLL_SURFACEVIEW = "scroll_surfaceview"
    const val TTS_LISTENER = "tts_listener"
    const val ELECTRONIC_VIEW = "electronic_view"
    const val POLICY_DETAIL = "policy_detail"
    const val FORCE_READ = "force_read"
    const val RECORD_ACTIVITY = "record_activity"
    const val DOWNLOAD = "download_docs"
    const val AI_CHECK = "ai_check"
    const val UPLOAD_SERVICE = "upload_service"

    /**
     * These one-letter values follow a different pattern from the descriptive tag names above.
     */
    const val PENDING = "W"
    const val RECTIFICATION = "L"
    const val UPLOAD = "K"
}
