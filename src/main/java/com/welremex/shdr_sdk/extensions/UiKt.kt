/*
 * View helpers for showing, hiding and filling views, showing short toasts, animating a
 * RelativeLayout between two sizes, and animating scroll positions. A toast can be shown directly
 * or from a suspend function through withContextUI. Both scroll animators take offsets as 0–100
 * percentages and convert them with normalize2Float. The PDFView animator sets a fractional
 * positionOffset. The WebView animator turns the percentage into a pixel scrollY.
 */
package com.welremex.shdr_sdk.extensions

import android.animation.ValueAnimator
import android.animation.ValueAnimator.AnimatorUpdateListener
import android.content.Context
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams
import android.view.animation.AccelerateDecelerateInterpolator
import android.webkit.WebView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.github.barteksc.pdfviewer.PDFView
import com.welremex.shdr_sdk.R
import com.welremex.shdr_sdk.record.anim.LayoutProperty
import com.welremex.shdr_sdk.record.anim.LayoutPropertyEvaluator
import com.welremex.shdr_sdk.utils.withContextUI

/**
 * Each is a single top-level instance, so every view given one of them shares the same params
 * object.
 */
val MATCH_PARENT = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)

val WRAP_CONTENT = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)


/**
 * Both tv_title_tpsl and tv_content_tpsl must be found in this view. If either is missing, neither
 * text is set.
 */
fun View.setItem(title: String, content: String) {
    val titleView = this.findViewById<TextView>(R.id.tv_title_tpsl)
    val contentView = this.findViewById<TextView>(R.id.tv_content_tpsl)

    if (titleView != null && contentView != null) {
        titleView.text = title
        contentView.text = content
    }
}


/**
 * Selected and clickable always change together, so a selected view is the clickable one.
 */
fun View.setClickState(click: Boolean) {
    this.isSelected = click
    this.isClickable = click
}

fun showToast(context: Context, message: String) {
    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
}

suspend fun showToastOnUi(context: Context, message: String) {
    withContextUI {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }
}


/**
 * Plays once over 300 ms from start to end size. Each frame replaces layoutParams with a new
 * RelativeLayout.LayoutParams aligned to the parent's right, so any earlier rules or margins on
 * this view are dropped.
 */
fun RelativeLayout.setScaleAnim(
    startWidth: Int,
    endWidth: Int,
    startHeight: Int,
    endHeight: Int,
) {
    ValueAnimator.ofObject(
        LayoutPropertyEvaluator(),
        LayoutProperty(startWidth, startHeight),
        LayoutProperty(endWidth, endHeight)
    ).apply {
        duration = 300
        interpolator = AccelerateDecelerateInterpolator()
        repeatCount = 0
        addUpdateListener {
            val layoutProperty = it.animatedValue as LayoutProperty
            val lp = RelativeLayout.LayoutParams(layoutProperty.width, layoutProperty.height)
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            layoutParams = lp
        }
    }.start()
}

/**
 * Same timing as the other overload, but the caller's listener applies each LayoutProperty; this
 * version never changes layoutParams itself.
 */
fun RelativeLayout.setScaleAnim(
    startWidth: Int,
    endWidth: Int,
    startHeight: Int,
    endHeight: Int,
    listener: AnimatorUpdateListener,
) {
    ValueAnimator.ofObject(
        LayoutPropertyEvaluator(),
        LayoutProperty(startWidth, startHeight),
        LayoutProperty(endWidth, endHeight)
    ).apply {
        duration = 300
        interpolator = AccelerateDecelerateInterpolator()
        repeatCount = 0
        addUpdateListener(listener)
    }.start()
}

/**
 * Hiding uses GONE and leaves the drawing order as it was.
 */
fun View.bringToFrontWithVisibility(show: Boolean = true) {
    if (show) {
        this.apply {
            visibility = VISIBLE
            this.bringToFront()
        }
    } else {
        this.visibility = GONE
    }
}

fun View.showVisibility(show: Boolean = true) {
    this.visibility = if (show) VISIBLE else GONE
}

/**
 * Acts only when condition is true and the view is not yet visible. A view that is already visible
 * keeps its old text even if content is given. A false condition never hides the view.
 */
fun TextView.showWithCondition(
    condition: Boolean,
    content: String? = null,
    needBring2Front: Boolean = false,
) {
    if (condition && visibility != VISIBLE) {
        this.showVisibility()

        if (needBring2Front) {
            this.bringToFront()
        }

        content?.let {
            this.text = it
        }
    }
}

fun ViewGroup.addItemView(view: View) {
    // The new child fills the parent's width and wraps its height.
    this.addView(view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
}


/**
 * Offsets are percentages animated as fractions, e.g. 25 to 75 moves positionOffset from 0.25 to
 * 0.75. Values above 100 are not clamped here.
 */
fun PDFView.setScrollAnim(
    startOffset: Int,
    endOffset: Int,
    animDuration: Long = 1000,
) {
    ValueAnimator.ofFloat(startOffset.normalize2Float(), endOffset.normalize2Float()).apply {
        duration = animDuration
        repeatCount = 0
        interpolator = AccelerateDecelerateInterpolator()
        addUpdateListener {
            this@setScrollAnim.positionOffset = it.animatedValue as Float
        }
    }.start()
}

fun WebView.setScrollAnim(
    startOffset: Int,
    endOffset: Int,
    animDuration: Long = 1000,
) {
    // contentHeight (CSS pixels) is read once at start and multiplied by the zoom scale to give view
    // pixels, e.g. 50 with a content height of 2000 at scale 1 scrolls to 1000.
    ValueAnimator.ofInt((startOffset.normalize2Float() * contentHeight * scale).toInt(), (endOffset.normalize2Float() * contentHeight * scale).toInt()).apply {
        // The default duration is one second, eased in and out, and the animation plays once.
        duration = animDuration
        repeatCount = 0
        interpolator = AccelerateDecelerateInterpolator()
        addUpdateListener {
            this@setScrollAnim.scrollY = it.animatedValue as Int
        }
    }.start()
}
