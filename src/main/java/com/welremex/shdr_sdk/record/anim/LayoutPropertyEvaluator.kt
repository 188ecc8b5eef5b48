/*
 * Interpolates width and height in a straight line between two LayoutProperty values, for use by
 * property animations through TypeEvaluator.
 */
package com.welremex.shdr_sdk.record.anim

import android.animation.TypeEvaluator

class LayoutPropertyEvaluator : TypeEvaluator<LayoutProperty> {

    override fun evaluate(
        fraction: Float,
        startValue: LayoutProperty,
        endValue: LayoutProperty
    ): LayoutProperty {
        // 获取起始尺寸值
        val width = startValue.width
        val height = startValue.height

        // 计算起止尺寸差值
        val widthDiff = endValue.width - width
        val heightDiff = endValue.height - height

        // 根据fraction计算中间值
        val currentWidth = width + fraction * widthDiff
        // The results are cut down by toInt when returned: going from 100 to 200 at fraction 0.333
        // gives 133.3, which becomes 133.
        val currentHeight = height + fraction * heightDiff

        // 返回新的LayoutProperty
        return LayoutProperty(currentWidth.toInt(), currentHeight.toInt())
    }
}
