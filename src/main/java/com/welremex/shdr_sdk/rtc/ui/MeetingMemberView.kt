/*
 * Draws one meeting participant as a black tile. The tile's video container is given to the
 * member's video view, and volume, delete, transfer-authority and location widgets sit on top of
 * it. Each child getter runs findViewById on every access, so the getters only work once init has
 * inflated the layout into this view. The shrink methods switch widgets between compact and full
 * sizes, and updateVolumeIndicator swaps the speaking and mute icons when the volume crosses a
 * threshold. setLocation and checkLocation let the parent test whether every tile has location
 * text.
 */
package com.welremex.shdr_sdk.rtc.ui

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.welremex.shdr_sdk.R
import com.welremex.shdr_sdk.extensions.showVisibility
import com.welremex.shdr_sdk.rtc.model.entity.MemberEntity
import com.welremex.shdr_sdk.utils.DisplayUtils

/**
 * 与会成员的自定义View
 */
class MeetingMemberView : RelativeLayout {


    /**
     * Copied from the video view in bind; MeetingMemberLayout reads it to decide whether to hide
     * or show its remote column.
     */
    var isSelfView: Boolean = false

    /**
     * Holds the previous volume, starting at 0, so the icons change only when a new value crosses
     * VOLUME_THRESHOLD.
     */
    private var lastVolume = 0

    private val ivVolumeMute: ImageView get() = findViewById(R.id.iv_volume_mute_tpsl)
    private val ivVolumeIndicator: ImageView get() = findViewById(R.id.iv_volume_indicator_tpsl)
    private val ivDeleteUser: ImageView get() = findViewById(R.id.iv_delete_user_tpsl)
    private val ivTransferAuthority: ImageView get() = findViewById(R.id.iv_transfer_authority_tpsl)
    private val flContainer: FrameLayout get() = findViewById(R.id.fl_container_tpsl)
    private val ivLocation: ImageView get() = findViewById(R.id.iv_location_tpsl)
    private val tvLocation: TextView get() = findViewById(R.id.tv_location_tpsl)
    private val llLocation: LinearLayout get() = findViewById(R.id.ll_location_tpsl)

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) {
        init()
    }

    /**
     * attachToRoot is true, so the inflated children are added straight into this RelativeLayout,
     * and the getters can find them.
     */
    private fun init() {
        LayoutInflater.from(context)
            .inflate(R.layout.layout_meeting_member_tpsl, this, true)
        setBackgroundColor(Color.BLACK)
        ivVolumeMute.setImageResource(R.drawable.icon_volume_mute_tpsl)
        Glide.with(context).load(R.drawable.gif_volume_indicator_tpsl).into(ivVolumeIndicator)
    }

    fun setDeleteIcon(
        showIcon: Boolean,
        listener: (() -> Unit)? = null,
    ) {
        ivDeleteUser.showVisibility(showIcon)
        ivDeleteUser.setOnClickListener {
            listener?.invoke()
        }
    }

    /**
     * The click listener goes on the whole tile, not on the icon, so a tap anywhere on the tile
     * runs it.
     */
    fun setTransferAuthorityIcon(
        showIcon: Boolean,
        listener: (() -> Unit)? = null,
    ) {
        ivTransferAuthority.showVisibility(showIcon)
        setOnClickListener {
            listener?.invoke()
        }
    }

    /**
     * The container is given to the video view first and then emptied of children. isSelfView is
     * read from the video view at bind time.
     */
    fun bind(entity: MemberEntity) {
        entity.meetingVideoView.setWaitBindGroup(flContainer)
        isSelfView = entity.meetingVideoView.isSelfView()
        flContainer.removeAllViews()
    }

    fun showDeleteIcon(show: Boolean) {
        ivDeleteUser.showVisibility(show)
    }

    fun showTransferAuthorityIndicator(show: Boolean) {
        ivTransferAuthority.showVisibility(show)
    }

    /**
     * Both volume icons get the same size, 10 when shrunk and 20 when full, so swapping between
     * them does not move the layout.
     */
    fun shrinkVolumeIcon(shrink: Boolean) {
        val size = DisplayUtils.dip2px(
            context, if (shrink) {
                10f
            } else {
                20f
            }
        )
        ivVolumeIndicator.apply {
            val params = layoutParams
            params.width = size
            params.height = size
            layoutParams = params
        }
        ivVolumeMute.apply {
            val params = layoutParams
            params.width = size
            params.height = size
            layoutParams = params
        }
    }

    fun shrinkLocation(shrink: Boolean) {
        val iconSize = DisplayUtils.dip2px(
            context, if (shrink) {
                8f
            } else {
                16f
            }
        )
        // This value is already in pixels, which is why setTextSize below uses COMPLEX_UNIT_PX.
        val textSize = DisplayUtils.dip2px(
            context, if (shrink) {
                6f
            } else {
                12f
            }
        )
        // Unlike the other values, the maximum text width is larger when shrunk (120) than when
        // full (60).
        val textMaxWidth = DisplayUtils.dip2px(
            context, if (shrink) {
                120f
            } else {
                60f
            }
        )
        val textMarginStart = DisplayUtils.dip2px(
            context, if (shrink) {
                14f
            } else {
                28f
            }
        )
        val textMarginBottom = DisplayUtils.dip2px(
            context, if (shrink) {
                2f
            } else {
                4f
            }
        )
        ivLocation.apply {
            val params = layoutParams
            params.width = iconSize
            params.height = iconSize
            layoutParams = params
        }
        tvLocation.apply {
            maxWidth = textMaxWidth
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize.toFloat())
            ellipsize = TextUtils.TruncateAt.END
        }
        llLocation.apply {
            // The cast throws if llLocation's params are not RelativeLayout.LayoutParams.
            val params = layoutParams as LayoutParams
            params.leftMargin = textMarginStart
            params.bottomMargin = textMarginBottom
            layoutParams = params
        }
    }

    fun shrinkTransferAuthorityIcon(shrink: Boolean) {
        // A hidden icon keeps its old size and is resized only while shown.
        if (ivTransferAuthority.visibility == GONE) {
            return
        }
        val size = DisplayUtils.dip2px(
            context, if (shrink) {
                10f
            } else {
                20f
            }
        )
        ivTransferAuthority.apply {
            val params = layoutParams
            params.width = size
            params.height = size
            layoutParams = params
        }
    }

    fun updateVolumeIndicator(volume: Int) {
        // Example: lastVolume 5 and volume 12 shows the indicator and hides the mute icon. Going
        // from 12 to 15 changes nothing, and going from 15 to 3 swaps the icons back.
        if (lastVolume < VOLUME_THRESHOLD && VOLUME_THRESHOLD <= volume) {
            ivVolumeIndicator.showVisibility(true)
            ivVolumeMute.showVisibility(false)
        } else if (lastVolume >= VOLUME_THRESHOLD && volume < VOLUME_THRESHOLD) {
            ivVolumeIndicator.showVisibility(false)
            ivVolumeMute.showVisibility(true)
        }
        lastVolume = volume
    }

    fun setLocation(location: String) {
        // The location row becomes visible on first use, even when the location string is empty.
        if (llLocation.visibility == View.GONE) {
            llLocation.visibility = View.VISIBLE
        }
        tvLocation.text = location
    }

    fun checkLocation(): Boolean {
        // Returns true when the text is null or empty, which makes the parent's checkGeo return
        // false.
        return tvLocation.text?.isEmpty() != false
    }

    companion object {
        private const val VOLUME_THRESHOLD = 10
    }

}
