package com.welremex.shdr_sdk.record

/**
 * 保存录制的视频: the muxer already wrote video.mp4, so saving reports full progress and files the video.
 */
internal suspend fun av_merge_interface(videoPath: String, activity: RecordActivity, contNo: String, progress: (Int) -> Unit) {
    progress(100)
    RecordFileSaver(videoPath, activity, contNo).execute()
}
