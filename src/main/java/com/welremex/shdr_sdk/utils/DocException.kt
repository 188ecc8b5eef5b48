package com.welremex.shdr_sdk.utils

/**
 * Three integer constants numbered 0 to 2 in declaration order.
 */
object DocException {
    const val OBTAIN = 0     //资料获取
    const val DOWNLOAD = 1     //资料下载
    const val RENDER = 2        //资料渲染
}
