@file:JvmName("DensityUtil")

package com.example.common.ktx

import android.content.res.Resources

/*
 * 描述 : dp和sp 转成 px 的工具类 （destiny 像素密度）
 */

/**
 * dp转px
 */
fun dp2px(dpValue: Float): Float {
    // Uses the system display density, not a per-activity configuration.
    val scale = Resources.getSystem().displayMetrics.density
    // The Int overload adds 0.5 before truncating, so it rounds to nearest: 10dp at density 2.75 is 27.5, plus
    // 0.5 gives 28.
    return dpValue * scale
}


/**
 * dp转px
 */
fun dp2px(dpValue: Int): Int {
    return (dp2px(dpValue.toFloat()) + 0.5f).toInt()
}

/**
 * px转dp
 */
fun px2dp(pxValue: Float): Float {
    val scale = Resources.getSystem().displayMetrics.density
    return pxValue / scale
}

/**
 * px转dp
 */
fun px2dp(pxValue: Int): Int {
    return (px2dp(pxValue.toFloat()) + 0.5f).toInt()
}

/**
 * sp转px
 */
fun sp2px(spValue: Float): Float {
    val scale = Resources.getSystem().displayMetrics.scaledDensity
    return spValue * scale + 0.5f
}

/**
 * sp转px
 */
fun sp2px(spValue: Int): Int {
    return sp2px(spValue.toFloat()).toInt()
}

/**
 * px转sp
 */
fun px2sp(pxValue: Float): Float {
    val scale = Resources.getSystem().displayMetrics.scaledDensity
    return pxValue / scale + 0.5f
}

/**
 * px转sp
 */
fun px2sp(pxValue: Int): Int {
    return px2sp(pxValue.toFloat()).toInt()
}
