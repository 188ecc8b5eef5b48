/*
 * Shows an insured person's details as a column of label and value rows, plus an ID photo area.
 * setInsured rebuilds the rows on each call and, when given a Uri, loads the photo with Glide. It
 * then either hides the photo area or makes the photo clickable, depending on whether a listener
 * is given.
 */
package com.welremex.shdr_sdk.detail.ui

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.welremex.shdr_sdk.R
import com.welremex.shdr_sdk.extensions.addItemView
import com.welremex.shdr_sdk.extensions.showVisibility
import com.welremex.shdr_sdk.service.model.Insured
import com.welremex.shdr_sdk.utils.MappingUtils
import com.welremex.shdr_sdk.utils.StringUtils

/**
 * 项目描述：
 *      被保人信息
 */


class InsuredView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
): LinearLayout(context, attrs, defStyleAttr) {

    init {
        init()
    }

    private fun init() {
        LayoutInflater.from(context).inflate(R.layout.layout_policy_detail_insured_tpsl, this, true)
        // Default ID image set at inflate time; the same drawable serves as Glide's error image.
        findViewById<ImageView>(R.id.iv_idPic_tpsl).setImageResource(R.drawable.icon_id_pic_tpsl)
    }

    fun setInsured(insured: Insured, uri: Uri?, listener: (() -> Unit)? = null) {
        findViewById<LinearLayout>(R.id.ll_insured_info_tpsl).apply {
            // Cleared first so repeated setInsured calls replace the five rows instead of
            // appending more.
            removeAllViews()
            addItemView(PolicyDetailSingleItemView(context).apply {
                setProperty("被保人姓名", insured.name)
            })
            addItemView(PolicyDetailSingleItemView(context).apply {
                // Gender and certiType are raw values turned into display text by MappingUtils.
                setProperty("被保人性别", MappingUtils.mapGender2String(insured.gender))
            })
            addItemView(PolicyDetailSingleItemView(context).apply {
                setProperty("出生日期", insured.birthday)
            })
            addItemView(PolicyDetailSingleItemView(context).apply {
                setProperty("证件类型", MappingUtils.mapCertiType2String(insured.certiType))
            })
            addItemView(PolicyDetailSingleItemView(context).apply {
                // certiCode goes through StringUtils.addSpace4IdNo before display.
                setProperty("证件号码", StringUtils.addSpace4IdNo(insured.certiCode))
            })
        }

        // uri 不为 null 时加载证件照
        uri?.let {
            // When uri is null, this block is skipped, so the current image and hint stay as they
            // were.
            findViewById<ImageView>(R.id.iv_idPic_tpsl).setImageURI(null)
            // Memory and disk caching are both off, so each call decodes the Uri afresh, even if
            // the same Uri was loaded before.
            Glide.with(context).load(it)
                .error(R.drawable.icon_id_pic_tpsl)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(findViewById<ImageView>(R.id.iv_idPic_tpsl))
            // 隐藏提示
            findViewById<LinearLayout>(R.id.ll_hint_tpsl).visibility = View.GONE
        }

        // listener 为 null 时隐藏证件照区域，否则图片可点击
        if (listener == null) {
            // With no listener the whole photo block is hidden; setInsured has no step that shows
            // it again.
            findViewById<LinearLayout>(R.id.ll_idPic_tpsl).showVisibility(false)
        } else {
            findViewById<ImageView>(R.id.iv_idPic_tpsl).setOnClickListener {
                listener.invoke()
            }
        }
    }
}
