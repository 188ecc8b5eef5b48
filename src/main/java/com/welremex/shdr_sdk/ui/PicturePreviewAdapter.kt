/*
 * Supplies ViewPager pages from a list of picture URLs: each page inflates the item layout, Glide
 * loads that position's URL into its image view, and destroyItem removes the page view. setPics
 * replaces the list and calls notifyDataSetChanged; before that the count is 0.
 */
package com.welremex.shdr_sdk.ui

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide
import com.welremex.shdr_sdk.R

class PicturePreviewAdapter (private val context: Context):androidx.viewpager.widget.PagerAdapter() {
    private var pics: ArrayList<String>? = null
    fun setPics(pics: ArrayList<String>) {
        this.pics = pics
        notifyDataSetChanged()
    }

    /**
     * The key object is the page view that instantiateItem returns.
     */
    override fun isViewFromObject(view: View, `object`: Any) = view == `object`

    override fun getCount(): Int {
        if (pics != null) {
            return pics!!.size
        }
        return 0
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        if (`object` is View) {
            container.removeView(`object`)
        }
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        var url = ""
        if (pics != null) {
            if (pics!!.size > position && position >= 0) url = pics!![position]
        }
        val view = View.inflate(context, R.layout.layout_picture_preview_item_tpsl, null)
        val imageView = view.findViewById<ImageView>(R.id.iv_pic)
        // Out-of-range positions leave url empty, so the page shows no image.
        if (!TextUtils.isEmpty(url)) {
            Glide.with(context).load(url).into(imageView)
        }
        container.addView(view)
        return view
    }

}
