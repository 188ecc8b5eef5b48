/*
 * A RecyclerView that adds pull-to-refresh by tracking vertical finger movement and driving a
 * PullRefreshHeaderView. setAdapter creates that header and hands it to the adapter, which must be
 * a PullRefreshAdapter. While the header row is attached, touch moves grow or shrink the header.
 * On release the header either springs back or enters the refreshing state and calls
 * OnRefreshListener; refreshComplete ends that state and collapses the header.
 */
package com.welremex.shdr_sdk.main.ui.pullrefreshrecyclerview

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

/**
 * 下拉刷新recyclerview
 * */
class PullRefreshRecyclerview @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    RecyclerView(context, attrs, defStyleAttr) {
    private lateinit var refreshHeader: IPullRefreshHeader
    private var isRefreshing = false
    private lateinit var onRefreshListener: OnRefreshListener
    private var sumOffset: Float = 0f
    private var lastY = -1f

    /**
     * A new header is created on each call, and any adapter that is not a PullRefreshAdapter,
     * including null, fails the cast. The header is handed over before super.setAdapter so the
     * adapter can build its header row.
     */
    override fun setAdapter(adapter: Adapter<*>?) {
        refreshHeader = PullRefreshHeaderView(context)
        (adapter as PullRefreshAdapter).setRefreshHeader(refreshHeader)
        super.setAdapter(adapter)
    }


    /**
     * Records the down position here as well, because a child may consume ACTION_DOWN and
     * onTouchEvent would then never see it.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {

        when (ev?.action) {
            MotionEvent.ACTION_DOWN -> {
                lastY = ev!!.rawY
                Log.d("pullrefresh_rv","lastY = $lastY")
                sumOffset = 0f
            }
        }
        return super.dispatchTouchEvent(ev)
    }
    override fun onTouchEvent(e: MotionEvent?): Boolean {
        when (e?.action) {
            MotionEvent.ACTION_DOWN -> {
                lastY = e!!.rawY
                Log.d("pullrefresh_rv","action_down")
                sumOffset = 0f
            }
            MotionEvent.ACTION_MOVE -> {
                // Only half the finger travel is applied, so a 30 px drag opens the header by 15
                // px.
                val deltaY = e!!.rawY - lastY
                //开始下拉刷新
                val delta = deltaY / 2
                Log.d("pullrefresh_rv","rawY = ${e.rawY}, lastY = $lastY")
                lastY = e.rawY
                sumOffset += delta
                // Moves are ignored while refreshing, so the header stays at its threshold height
                // until refreshComplete. Upward moves count only while part of the header is still
                // shown.
                if (isOnTop && !isRefreshing && (delta > 0 || refreshHeader.visibleHeight > 0)) {
                    refreshHeader.onMove(maxOf(delta, -refreshHeader.visibleHeight.toFloat()), sumOffset)
                    //当前下拉出来的高度
                    val height: Int = refreshHeader.visibleHeight
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                lastY = -1f
                //松开时高度和position需要满足一定的条件才是开始刷新
                Log.d("pullrefresh_rv","action_up")
                // onRefreshListener is lateinit, so it must be set before a release can pass the
                // threshold.
                if (isOnTop && !isRefreshing) {
                    if (refreshHeader.onRelease()) {
                        //已经下拉到刷新的高度
                        isRefreshing = true
                        onRefreshListener.onRefresh()
                    }
                }
            }
        }
        return super.onTouchEvent(e)
    }

    /**
     * 当前的列表是否在最上面
     * @return true 最上面
     */
    private val isOnTop: Boolean
        get() = refreshHeader.headerView.parent != null

    /**
     * 下拉刷新完成
     */
    fun refreshComplete() {
        // The guard makes calls outside a started refresh do nothing, so the header collapses only
        // after onRefresh was triggered.
        if (isRefreshing) {
            isRefreshing = false
            refreshHeader.refreshComplete()
        }
    }

    /**
     * 设置下拉刷新监听器
     * @param listener OnRefreshListener
     */
    fun setOnRefreshListener(listener: OnRefreshListener) {
        onRefreshListener = listener
    }

    /**
     * 下拉刷新监听器
     */
    interface OnRefreshListener {
        fun onRefresh()
    }
}
