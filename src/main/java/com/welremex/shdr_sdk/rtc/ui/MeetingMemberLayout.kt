/*
 * Arranges member tiles in a horizontal row and passes each tile's delete and transfer-authority
 * taps to an ActionListener. addMember puts the index-0 tile straight into the row and stacks the
 * index-1 and index-2 tiles in a vertical column, remoteLayout, on the right. memberMap, keyed by
 * userId, is the shared state that every other method walks to change visibility, clickability,
 * indicators and location. An index-1 add must come before an index-2 add, because only the
 * index-1 add creates the column.
 */
package com.welremex.shdr_sdk.rtc.ui

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.example.common.ktx.ViewUtil
import com.welremex.shdr_sdk.rtc.model.entity.MemberEntity

class MeetingMemberLayout : LinearLayout {

    /**
     * The tap lambdas read this property when they run, so a listener set after addMember still
     * receives taps.
     */
    private var listener: ActionListener? = null

    /**
     * A repeated userId overwrites its entry, so later lookups reach only the newest tile.
     */
    private val memberMap = HashMap<String, MeetingMemberView>()

    /**
     * Column for the index-1 and index-2 tiles; it stays null until an index-1 add creates it.
     */
    private var remoteLayout: LinearLayout? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    fun setActionListener(listener: ActionListener) {
        this.listener = listener
    }

    fun addMember(
        entity: MemberEntity,
        index: Int,
        showDeleteIcon: Boolean,
        showAuthorityIcon: Boolean
    ) {
        val member = MeetingMemberView(context)
        member.bind(entity)
        member.setDeleteIcon(showDeleteIcon) {
            listener?.onDeleteMember(entity.userId)
        }
        member.setTransferAuthorityIcon(showAuthorityIcon) {
            listener?.onTransferAuthority(entity.userId)
        }
        memberMap[entity.userId] = member
        // Index 0 takes the left share of the row and index 1 starts the right-hand column. Index
        // 2 stacks under index 1 in that column. Any other index only records the tile in
        // memberMap.
        when (index) {
            0, 1 -> {
                if (index == 0) {
                    addView(member, WIDTH_WEIGHT)
                } else {
                    remoteLayout = LinearLayout(context)
                    remoteLayout?.orientation = VERTICAL
                    remoteLayout?.addView(member, HEIGHT_WEIGHT)
                    addView(remoteLayout, WIDTH_WEIGHT)
                }

            }

            2 -> {
                remoteLayout?.addView(member, HEIGHT_WEIGHT)
            }
        }
    }

    fun removeMember(userId: String) {
        val member = memberMap.remove(userId) ?: return
        // The size is checked after removal: with one entry left the column is also taken out of
        // the row, and otherwise only the tile leaves the column.
        when (memberMap.size) {
            1 -> {
                remoteLayout?.removeView(member)
                removeView(remoteLayout)
            }

            else -> {
                remoteLayout?.removeView(member)
            }
        }
    }

    fun hideMember(userId: String) {
        val member = memberMap[userId] ?: return
        member.visibility = View.GONE
    }

    /**
     * The chosen tile is made visible and every other tile is hidden. If the chosen tile is the
     * self view the column is hidden; otherwise the column is made visible.
     */
    fun showOnlyMember(userId: String) {
        memberMap.forEach { (id, member) ->
            if (TextUtils.equals(id, userId)) {
                if (member.isSelfView) {
                    member.visibility = View.VISIBLE
                    remoteLayout?.apply {
                        if (ViewUtil.isVisible(this)) {
                            remoteLayout?.visibility = View.GONE
                        }
                    }
                } else {
                    member.visibility = View.VISIBLE
                    remoteLayout?.apply {
                        if (!ViewUtil.isVisible(this)) {
                            remoteLayout?.visibility = View.VISIBLE
                        }
                    }
                }
            } else {
                member.visibility = View.GONE
            }
        }
    }

    /**
     * Reverses showOnlyMember by making the column and every tile visible. With an empty map
     * nothing changes, not even the column.
     */
    fun showFullMember() {
        memberMap.forEach { (userId, view) ->
            remoteLayout?.apply {
                if (!ViewUtil.isVisible(this)) {
                    remoteLayout?.visibility = View.VISIBLE
                }
            }
            if (!ViewUtil.isVisible(view)) {
                view.visibility = View.VISIBLE
            }
        }
    }

    fun dismissDeleteIcon() {
        memberMap.forEach { (id, member) ->
            member.showDeleteIcon(false)
        }
    }

    fun setClickable(userId: String, clickable: Boolean) {
        memberMap[userId]?.isClickable = clickable
    }

    /**
     * Sets clickable on every tile, which decides whether the whole-tile click set by
     * setTransferAuthorityIcon fires.
     */
    fun setFullClickable(clickable: Boolean) {
        val iterator = memberMap.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next()
            val id = entry.key
            val view = entry.value
            memberMap[id]?.isClickable = clickable
        }
    }

    /**
     * 展示转让权限指示器
     */
    fun showTransferAuthorityIndicator(show: Boolean, userId: String? = null) {
        // A tile shows the indicator only when show is true and its id matches. With the default
        // null userId every indicator is hidden.
        memberMap.forEach { id, member ->
            member.showTransferAuthorityIndicator(show && id == userId)
        }
    }

    /**
     * Unlike showOnlyMember, this leaves remoteLayout's visibility untouched, and a null userId
     * hides every tile.
     */
    fun fullShowMember(userId: String? = null) {
        memberMap.forEach { id, member ->
            if (id == userId) {
                ViewUtil.setVisible(member)
            } else {
                ViewUtil.setGone(member)
            }
        }
    }

    fun resetShowMember() {
        memberMap.forEach { id, member ->
            ViewUtil.setVisible(member)
        }
    }

    /**
     * 缩放音量指示器
     */
    fun shrinkVolumeIndicator(shrink: Boolean = true) {
        memberMap.forEach { id, member ->
            member.shrinkVolumeIcon(shrink)
        }
    }

    fun updateVolumeIndicator(userId: String, volume: Int) {
        memberMap[userId]?.updateVolumeIndicator(volume)
    }

    /**
     * 缩放位置指示器
     */
    fun shrinkLocationIndicator(shrink: Boolean = true) {
        memberMap.forEach { id, member ->
            member.shrinkLocation(shrink)
        }
    }

    fun setUserGeo(userId: String, location: String) {
        memberMap[userId]?.setLocation(location)
    }

    /**
     * Returns true only if every tile has location text. The first empty one returns false, and an
     * empty map gives true.
     */
    fun checkGeo(): Boolean {
        memberMap.forEach { (id, member) ->
            if (member.checkLocation()) {
                return false
            }
        }
        return true
    }

    companion object {
        /**
         * A zero width with weight 1 splits the row evenly between the index-0 tile and the
         * column. HEIGHT_WEIGHT does the same vertically inside the column.
         */
        private val WIDTH_WEIGHT = LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
        private val HEIGHT_WEIGHT = LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f)
    }

    interface ActionListener {
        fun onDeleteMember(userId: String)
        fun onTransferAuthority(userId: String)
    }
}
