/*
 * Fills the header row of the policy detail list with a three-line applicant summary: name with
 * mapped gender, birth date, and mapped ID type with the spaced ID number. The ID photo area is
 * shown only when fromDetail is true. With a photo URI, Glide loads the picture with no memory or
 * disk caching and hides the hint. Without one, a placeholder icon and the hint are shown.
 */
package com.welremex.shdr_sdk.detail.adapter

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.welremex.shdr_sdk.R
import com.welremex.shdr_sdk.utils.MappingUtils
import com.welremex.shdr_sdk.utils.StringUtils

class PolicyDetailHeaderHolder(private val view: View): RecyclerView.ViewHolder(view) {
    val ivPic = view.findViewById<ImageView>(R.id.iv_idPic_tpsl)
    val llHint = view.findViewById<LinearLayout>(R.id.ll_hint_tpsl)
    val rlTakePic = view.findViewById<RelativeLayout>(R.id.rl_take_pic_tpsl)
    val tvApplicant = view.findViewById<TextView>(R.id.tv_applicant_tpsl)
    val rlRoot = view.findViewById<RelativeLayout>(R.id.rl_root_header_tpsl)
    
    /**
     * fromDetail defaults to true, so callers pass false only to drop the photo area.
     */
    fun bind(item: PolicyDetailAdapter.HeaderItem, fromDetail: Boolean= true) {
        tvApplicant.text = 
            "投保人 ${item.applicant.name} (${MappingUtils.mapGender2String(item.applicant.gender)})\n" +
                "出生日期 ${item.applicant.birthday}\n" +
                "${MappingUtils.mapCertiType2String(item.applicant.certiType)} ${StringUtils.addSpace4IdNo(item.applicant.certiCode)}"
        // When false, the whole photo area is hidden and the image and hint views are left
        // untouched.
        if (!fromDetail) {
            rlTakePic.visibility = View.GONE
        } else {
            if (item.uri != null) {
                // Clears any earlier image before Glide's asynchronous load starts, so the
                // placeholder shows until it completes.
                ivPic.setImageURI(null)
                //将图片加载到ImageView
                Glide.with(view.context)
                    .load(item.uri)
                    .error(R.drawable.icon_id_pic_tpsl)
                    .skipMemoryCache(true) //跳过内存缓存
                    .diskCacheStrategy(DiskCacheStrategy.NONE) //不缓存Disk硬盘中
                    .into(ivPic)
                llHint.visibility = View.GONE
            } else {
                // The same icon serves as Glide's error image, so a failed load looks like having
                // no photo, except that the hint stays hidden.
                ivPic.setImageResource(R.drawable.icon_id_pic_tpsl)
                llHint.visibility = View.VISIBLE
            }
        }
    }
}
