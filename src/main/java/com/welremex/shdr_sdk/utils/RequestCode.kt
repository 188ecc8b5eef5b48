/*
 * One integer request code, 256, named for face verification recording.
 */
package com.welremex.shdr_sdk.utils

object RequestCode {
    const val FACE_VERIFY_RECORD = 256

}
