/*
 * A LinearLayout that acts as the pull-to-refresh header. It wraps an inflated content view whose
 * layout height is the visible header height, starting at 0. The owning list feeds finger movement
 * to onMove, asks onRelease whether the pull passed measureHeight, and calls refreshComplete when
 * loading ends. Every height change goes through setHeight, either directly or animated by
 * smoothScrollTo.
 */
package com.welremex.shdr_sdk.main.ui.pullrefreshrecyclerview

import android.animation.ValueAnimator
import android.content.Context
import android.os.Handler
import android.text.Html
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.welremex.shdr_sdk.R

/**
 * 保单下拉刷新头
 */
class PullRefreshHeaderView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    LinearLayout(context, attrs, defStyleAttr), IPullRefreshHeader {
    private lateinit var itemView: View
    /**
     * Measured once at construction. It serves both as the pull threshold and as the height held
     * while refreshing.
     */
    private var measureHeight = 0

    init {
        init()
    }

    private fun init() {
        layoutParams =
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        setPadding(0, 0, 0, 0)
        itemView = LayoutInflater.from(context).inflate(R.layout.layout_header_view_tpsl, this, false)
        val lp = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0)
        // Added at height 0 so the header starts hidden.
        addView(itemView, lp)
        val tv_content = findViewById<TextView>(R.id.tv_content_tpsl)
        tv_content.text = Html.fromHtml("查询中，展示<font color='#FF4100'>最近3个月</font>的双录单和保全单")
        //计算出中控件的实际高度
        measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        measureHeight = measuredHeight
    }

    override val headerView: View
        get() = this

    override fun onMove(offset: Float, sumOffset: Float) {
        // Negative offsets only shrink a header that is already open. The caller clamps them to
        // -visibleHeight so the height cannot drop below 0; for example, at 40 an offset of -60
        // arrives as -40 and gives 0.
        if (visibleHeight > 0 || offset > 0) {
            setHeight((visibleHeight + offset).toInt())
        }
    }

    override fun onRelease(): Boolean {
        var isOnRefresh = false
        // Example: with measureHeight 80, releasing at 120 animates back to 80 and reports a
        // refresh, while releasing at 60 collapses to 0.
        if (visibleHeight > measureHeight) {
            isOnRefresh = true
            smoothScrollTo(measureHeight)
        } else {
            smoothScrollTo(0)
        }
        return isOnRefresh
    }

    override fun refreshComplete() {
        // Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one, such as the main thread. The header starts collapsing after 200 ms and
        // takes the 300 ms animation to close.
        val handler = Handler()
        handler.postDelayed({ //平缓地恢复高度
            smoothScrollTo(0)
        }, 200)
    }

    override val visibleHeight: Int
        get() = itemView.layoutParams.height

    private fun setHeight(visibleHeight: Int) {
        val lp = itemView.layoutParams
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp.height = visibleHeight
        itemView.layoutParams = lp
    }

    private fun smoothScrollTo(destHeight: Int) {
        // Each frame writes the interpolated height back through setHeight, so visibleHeight
        // follows the animation.
        val animator = ValueAnimator.ofInt(visibleHeight, destHeight)
        animator.duration = 300
        animator.repeatCount = 0
        animator.addUpdateListener { animation -> setHeight((animation.animatedValue as Int)) }
        animator.start()
    }
}
