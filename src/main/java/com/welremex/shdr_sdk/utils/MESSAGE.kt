package com.welremex.shdr_sdk.utils

/**
 * Integer message codes in two blocks, 256 to 261 and 512 to 515; all ten values differ.
 */
object MESSAGE {
    const val DOWNLOAD_START = 512
    const val DOWNLOAD_FINISH = 513
    const val DOWNLOAD_FAIL = 514
    const val DISAGREERE_CORD = 515

    const val VIDEO_PREPARED = 258
    const val VIDEO_EXCEPTION = 257
    const val SPEECH_FINISHED = 256
    const val SPEECH_ERROR = 259

    const val VIDEO_CHECK_SUCC = 260
    const val VIDEO_CHECK_FAIL = 261
}
