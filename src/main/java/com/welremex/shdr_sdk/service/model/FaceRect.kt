package com.welremex.shdr_sdk.service.model

/**
 * A face box in image pixels.
 */
data class FaceRect(val left: Int, val top: Int, val right: Int, val bottom: Int)
