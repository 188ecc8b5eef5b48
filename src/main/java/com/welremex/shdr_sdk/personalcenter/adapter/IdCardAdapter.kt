/*
 * Pages a ViewPager through certificate images. setFileInfos swaps the list and refreshes the
 * pager, instantiateItem inflates one page per entry, loads its fileUrl with Glide and adds it to
 * the container, and destroyItem removes that page again. Returning POSITION_NONE makes every
 * refresh rebuild all pages.
 */
package com.welremex.shdr_sdk.personalcenter.adapter

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.viewpager.widget.PagerAdapter

import com.bumptech.glide.Glide
import com.welremex.shdr_sdk.R
import com.welremex.shdr_sdk.personalcenter.service.model.CertiFileInfo

import java.util.ArrayList

class IdCardAdapter(private val mContext: Context) : PagerAdapter() {

    private var mFileInfos: ArrayList<CertiFileInfo>? = null

    fun setFileInfos(fileInfos: ArrayList<CertiFileInfo>) {
        mFileInfos = fileInfos
        notifyDataSetChanged()
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // The page view itself is the key object that instantiateItem returns, so the pager
        // matches pages by identity.
        return view == `object`
    }

    override fun getCount(): Int {
        // Until setFileInfos is called, the pager shows no pages.
        return mFileInfos?.size ?: 0
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        if (`object` is View)
            container.removeView(`object`)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // A null list or an out-of-range position gives an empty url, so the page is still added
        // but no image is loaded.
        val url = if (mFileInfos != null && mFileInfos!!.size > position && position >= 0)
            mFileInfos!![position].fileUrl
        else ""

        val itemView = View.inflate(mContext, R.layout.layout_personal_center_id_card_item_tpsl, null)
        val ivPic = itemView.findViewById<ImageView>(R.id.iv_pic)
        if (!TextUtils.isEmpty(url)) {
            Glide.with(mContext).load(url).into(ivPic)
        }
        container.addView(itemView)
        return itemView
    }

    override fun getItemPosition(`object`: Any): Int {
        return PagerAdapter.POSITION_NONE
    }
}
