/*
 * Holds video settings as width, height, bitRatio and frameRatio, compared and hashed on all four
 * fields.
 */
package com.welremex.shdr_sdk.record.model

data class VideoModel(val width: Int, val height: Int, val bitRatio: Int, val frameRatio: Int) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is VideoModel) return false

        if (width != other.width) return false
        if (height != other.height) return false
        if (bitRatio != other.bitRatio) return false
        if (frameRatio != other.frameRatio) return false

        return true
    }

    /**
     * Folds the fields in order with multiplier 31, e.g. 1280, 720, 0, 0 gives
     * ((1280*31+720)*31+0)*31+0 = 38824400.
     */
    override fun hashCode(): Int {
        var result = width
        result = 31 * result + height
        result = 31 * result + bitRatio
        result = 31 * result + frameRatio
        return result
    }
}
