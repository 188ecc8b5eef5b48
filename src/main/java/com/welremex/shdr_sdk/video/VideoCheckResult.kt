package com.welremex.shdr_sdk.video

/**
 * Outcome of VideoCheck.check; status is the error code the upload page shows.
 */
enum class VideoCheckResult(val status: Int) {
    SUCC(0),
    VIDEO_NOT_FOUND(1),
    VIDEO_TOO_SHORT(2),
    FRAME_MISSING(3)
}
