/*
 * Binds one PolicyListItem to a list row. The customer-service flag chooses which number, label
 * and date the row shows. The recordStatus code chooses the status icon, the handle-time line, and
 * whether the divider, attach info, arrow and thumbnail are shown. The thumbnail comes from a
 * directory path stored in the "file_path" shared preferences under the item's contNo. A file
 * whose name contains "thumbnail" is used first; otherwise a frame is taken from an mp4 in that
 * directory. Child views are looked up once per holder and reused each time a recycled row is
 * rebound.
 */
package com.welremex.shdr_sdk.main.ui.pullrefreshrecyclerview

import android.app.Activity
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welremex.shdr_sdk.R
import com.welremex.shdr_sdk.extensions.showVisibility
import com.welremex.shdr_sdk.service.model.PolicyListItem
import com.welremex.shdr_sdk.utils.StringUtils
import com.welremex.shdr_sdk.utils.VideoUtils
import com.welremex.shdr_sdk.utils.launchUI
import com.welremex.shdr_sdk.utils.withContextCommonPool
import java.io.File

class PolicyListItemHolder(private val view: View) : RecyclerView.ViewHolder(view) {

    /**
     * These lookups run once, when the holder is created, so bind does no view searching. The row
     * layout must contain every one of these ids.
     */
    val ivIcon = view.findViewById<ImageView>(R.id.iv_icon_tpsl)
    val tvPolicyNum = view.findViewById<TextView>(R.id.tv_policy_num_tpsl)
    val tvName = view.findViewById<TextView>(R.id.tv_name_tpsl)
    val tvInsuredTime = view.findViewById<TextView>(R.id.tv_insured_time_tpsl)
    val divider = view.findViewById<View>(R.id.divider_tpsl)
    val llAttachInfo = view.findViewById<LinearLayout>(R.id.ll_attach_info_tpsl)
    val ivThumbnail = view.findViewById<ImageView>(R.id.iv_thumbnail_tpsl)
    val tvHandleTime = view.findViewById<TextView>(R.id.tv_handle_time_tpsl)
    val ivArrow = view.findViewById<ImageView>(R.id.iv_arrow_tpsl)
    val ivCustomerService = view.findViewById<ImageView>(R.id.iv_customer_service_tpsl)
    val tvCustomerServiceNum = view.findViewById<TextView>(
        R.id.tv_customer_service_num_tpsl
    )
    val tvPolicyCategory = view.findViewById<TextView>(R.id.tv_policy_category_tpsl)
    val tvCopy = view.findViewById<TextView>(R.id.tv_copy_tpsl)

    /**
     * Each visibility is set in both directions on every call, so a recycled row never keeps the
     * visibility state of the item it showed before.
     */
    fun bind(item: PolicyListItem) {
        //客户服务保全
        val isCustomerService = item.isCustomerService()
        ivCustomerService.showVisibility(isCustomerService)
        tvCustomerServiceNum.showVisibility(isCustomerService)

        // A customer-service item shows policyNo under one label; any other item shows prtNo under
        // the other label.
        tvPolicyCategory.text = if (isCustomerService) "保单号" else "投保单号"
        tvPolicyNum.text = if (isCustomerService) item.policyNo else item.prtNo
        if (isCustomerService) {
            tvCustomerServiceNum.text = "${"保全申请号"}: ${item.posNo}"
            tvInsuredTime.text =
                "${"申请日期"}: ${StringUtils.split4First(item.posDateTime)}"
        } else {
            tvInsuredTime.text =
                "${"投保日期"}: ${StringUtils.split4First(item.policyDateTime)}"
        }
        // Status codes are case-sensitive here and in the helpers below, so "P" and "p" get
        // different icons.
        ivIcon.setImageResource(getImageResource(item.recordStatus))
        tvName.text = item.applicant.name
        // The divider and the attach-info block follow the same rule, so both are hidden together
        // for "W", "L" and "T".
        divider.showVisibility(needShowDivider(item.recordStatus))
        llAttachInfo.showVisibility(needShowDivider(item.recordStatus))
        tvHandleTime.text = getHandleTimeText(item)
        // The thumbnail is visible exactly when the arrow is shown; otherwise it is INVISIBLE, so
        // it keeps its space. For example, "K" shows the divider, arrow and thumbnail; "W" hides
        // the divider but shows the arrow and thumbnail; "S" shows the divider, hides the arrow
        // and leaves the thumbnail invisible.
        ivArrow.showVisibility(needShowArrow(item.recordStatus))
        if (needShowArrow(item.recordStatus)) {
            ivThumbnail.visibility = View.VISIBLE
        } else {
            ivThumbnail.visibility = View.INVISIBLE
        }
        if (ivThumbnail.visibility == View.VISIBLE) {
            val thumbnailUri = getThumbnailPath(item.contNo)
            // A saved thumbnail file is used first. Otherwise a frame is read from the recorded
            // video off the main thread, with the placeholder used when no bitmap comes back.
            // A frame that comes back after the row was bound to another item is dropped.
            ivThumbnail.tag = item
            // The preference read and directory listing for the saved thumbnail run on the calling
            // (main) thread; only the video frame extraction is moved off it.
            if (thumbnailUri != null) {
                ivThumbnail.setImageURI(thumbnailUri)
            } else {
                launchUI {
                    val bitmap = withContextCommonPool {
                        VideoUtils.getVideoThumbnail(getVideoPath(item.contNo))
                    }
                    if (ivThumbnail.tag !== item) return@launchUI
                    bitmap?.let {
                        ivThumbnail.setImageBitmap(it)
                    } ?: run {
                        ivThumbnail.setImageResource(R.drawable.icon_placeholder_tpsl)
                    }
                }
            }
        }
    }

    /**
     * Returns null for a null contNo, a missing key or an empty stored path, or a directory that
     * does not exist. Otherwise it returns the first entry whose name contains "mp4" anywhere, so
     * "clip.mp4.tmp" also matches. File.listFiles gives no guaranteed order.
     */
    internal fun getVideoPath(contNo: String?): String? {
        if (contNo == null) {
            return null
        }
        val videoPath = view.context.getSharedPreferences("file_path", Activity.MODE_PRIVATE)
            .getString(contNo, "") ?: ""
        if (videoPath == "") {
            return null
        }
        val file = File(videoPath)
        file.takeIf { file.exists() }?.also {
            it.listFiles().forEach { f ->
                if (f.name.contains("mp4")) {
                    return f.absolutePath
                }
            }
        }
        return null
    }

    /**
     * Works the same way as getVideoPath over the same stored directory, but matches names
     * containing "thumbnail" and returns a file Uri for setImageURI.
     */
    private fun getThumbnailPath(contNo: String?): Uri? {
        if (contNo == null) {
            return null
        }
        val videoPath = view.context.getSharedPreferences("file_path", Activity.MODE_PRIVATE)
            .getString(contNo, "") ?: ""
        if (videoPath == "") {
            return null
        }
        val file = File(videoPath)
        file.takeIf { file.exists() }?.also {
            it.listFiles().forEach { f ->
                if (f.name.contains("thumbnail")) {
                    return Uri.fromFile(f)
                }
            }
        }
        return null
    }

    /**
     * Some codes share an icon ("D"/"X", "K"/"J", "Q"/"q"). Any unlisted code falls back to the
     * same icon as "W".
     */
    private fun getImageResource(status: String): Int {
        return when (status) {
            "W" -> R.drawable.icon_pending_tpsl
            "P" -> R.drawable.icon_noneed_core_tpsl
            "p" -> R.drawable.icon_noneed_tpsl
            "B" -> R.drawable.icon_circulation_tpsl
            "D" -> R.drawable.icon_parsing_tpsl
            "X" -> R.drawable.icon_parsing_tpsl
            "K" -> R.drawable.icon_upload_tpsl
            "J" -> R.drawable.icon_upload_tpsl
            "L" -> R.drawable.icon_rectification_tpsl
            "T" -> R.drawable.icon_trial_tpsl
            "M" -> R.drawable.icon_inspecting_tpsl
            "S" -> R.drawable.icon_pass_core_tpsl
            "s" -> R.drawable.icon_pass_tpsl
            "Q" -> R.drawable.icon_sell_back_tpsl
            "q" -> R.drawable.icon_sell_back_tpsl
            else -> R.drawable.icon_pending_tpsl
        }
    }

    /**
     * The timestamp is inserted as stored, with no split4First trimming. "W", "L", "T" and any
     * unlisted code get an empty string; for example, "J" gives the record label followed by
     * recordDateTime.
     */
    private fun getHandleTimeText(item: PolicyListItem): String = when (item.recordStatus) {
        "s" -> "${"完成时间"}: ${item.finishDateTime}"
        "K" -> "${"录制时间"}: ${item.recordDateTime}"
        "S" -> "${"完成时间"}: ${item.finishDateTime}"
        "Q" -> "${"完成时间"}: ${item.finishDateTime}"
        "q" -> "${"完成时间"}: ${item.finishDateTime}"
        "D" -> "${"上传时间"}: ${item.uploadDateTime}"
        "X" -> "${"上传时间"}: ${item.uploadDateTime}"
        "M" -> "${"上传时间"}: ${item.uploadDateTime}"
        "B" -> "${"上传时间"}: ${item.uploadDateTime}"
        "J" -> "${"录制时间"}: ${item.recordDateTime}"
        "P" -> "${"完成时间"}: ${item.finishDateTime}"
        "p" -> "${"完成时间"}: ${item.finishDateTime}"
        else -> ""
    }

    private fun needShowDivider(status: String): Boolean {
        return when (status) {
            "W" -> false
            "L" -> false
            "T" -> false
            else -> true
        }
    }

    /**
     * Exactly five codes show the arrow, and bind also uses this check to decide thumbnail
     * visibility.
     */
    private fun needShowArrow(status: String): Boolean {
        return status == "W" ||
                status == "L" ||
                status == "K" ||
                status == "T" ||
                status == "J"
    }
}
