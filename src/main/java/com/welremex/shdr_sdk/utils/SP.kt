/*
 * Names for stored preferences. SPUtils opens FILE_PATH, PREVIEW_RESULT and BANK_RECORD_LIST as
 * separate private SharedPreferences files rather than as keys.
 */
package com.welremex.shdr_sdk.utils

object SP {
    const val DEVICE_INFO = "device_info"
    const val DEVICE_INFO_BACKUP = "device_info_backup"
    const val CONFIG_PARAMS = "config_params"
    const val VIDEO_WIDTH = "video_width"
    const val VIDEO_FRAME_RATIO = "video_frame_ratio"
    const val VIDEO_BIT_RATIO = "video_bit_ratio"
    const val VIDEO_HEIGHT = "video_height"
    const val FILE_PATH = "file_path" //用于存放所有录音日志路径metadata
    const val PREVIEW_RESULT = "preview_result" //用于存放预览人脸核身返回的结果
    const val BANK_RECORD_LIST = "bank_record_list"
}
