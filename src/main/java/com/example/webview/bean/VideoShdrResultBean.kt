/*
 * Holds a contNo value paired with a video URL.
 */
package com.example.webview.bean

class VideoShdrResultBean(val contNo: String, val videoUrl: String)
