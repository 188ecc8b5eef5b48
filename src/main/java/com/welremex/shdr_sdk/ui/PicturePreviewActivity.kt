/*
 * Shows a full-screen, swipeable preview of pictures passed as a string list under the intent
 * extra preview_pics. A ViewPager backed by PicturePreviewAdapter holds the pictures, the left and
 * right arrows each step one page, and the arrows' visibility follows the current page so no arrow
 * points past either end. Opening slides in from the bottom and finishing slides out.
 */
package com.welremex.shdr_sdk.ui

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import com.welremex.shdr_sdk.R
import com.welremex.shdr_sdk.base.BaseActivity

class PicturePreviewActivity : BaseActivity() {

    private lateinit var picAdapter: PicturePreviewAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate to set the enter animation, with no exit animation for the
        // screen underneath.
        overridePendingTransition(R.anim.bottom_in_tpsl, 0)
        super.onCreate(savedInstanceState)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_picture_preview_tpsl)

        // A missing extra gives null, in which case setPics is skipped below.
        val picList = intent.getStringArrayListExtra("preview_pics")

        // Must run before setPics and updateArrow, because both use picAdapter, which is lateinit
        // and only assigned in initWidget.
        initWidget()
        if (picList != null) {
            picAdapter.setPics(picList)
        }

        // The pager starts on page 0, so the arrows are set for it once here; later changes come
        // from onPageSelected.
        updateArrow(0)
    }

    override fun finish() {
        super.finish()
        // Applied after super.finish so the closing screen slides out without an enter animation
        // for the screen beneath.
        overridePendingTransition(0, R.anim.bottom_out_tpsl)
    }

    private fun initWidget() {
        picAdapter = PicturePreviewAdapter(this)
        val vpPic = findViewById<ViewPager>(R.id.vp_pic)
        vpPic.adapter = picAdapter
        vpPic.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
                // 无
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // 无
            }

            override fun onPageSelected(position: Int) {
                updateArrow(position)
            }

        })

        // 左箭头
        findViewById<ImageView>(R.id.iv_arrow_left).setOnClickListener {
            val curPos = findViewById<ViewPager>(R.id.vp_pic).currentItem - 1
            // The bounds check makes taps at either end do nothing, e.g. on page 0 the left arrow
            // computes -1 and is ignored.
            if (curPos >= 0 && curPos < picAdapter.count) {
                findViewById<ViewPager>(R.id.vp_pic).currentItem = curPos
            }
        }

        // 右箭头
        findViewById<ImageView>(R.id.iv_arrow_right).setOnClickListener {
            val curPos = findViewById<ViewPager>(R.id.vp_pic).currentItem + 1
            if (curPos >= 0 && curPos < picAdapter.count) {
                findViewById<ViewPager>(R.id.vp_pic).currentItem = curPos
            }
        }

        // 关闭
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            finish()
        }
    }


    private fun updateArrow(position: Int) {
        // With zero or one picture both arrows stay hidden whatever the position.
        if (picAdapter.count <= 1) {
            findViewById<ImageView>(R.id.iv_arrow_left).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.iv_arrow_right).visibility = View.INVISIBLE
        } else {
            // With two pictures, page 0 matches the first branch and page 1 the second, so exactly
            // one arrow shows on each page.
            when (position) {
                0 -> {
                    findViewById<ImageView>(R.id.iv_arrow_left).visibility = View.INVISIBLE
                    findViewById<ImageView>(R.id.iv_arrow_right).visibility = View.VISIBLE
                }
                picAdapter.count - 1 -> {
                    findViewById<ImageView>(R.id.iv_arrow_left).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.iv_arrow_right).visibility = View.INVISIBLE
                }
                else -> {
                    findViewById<ImageView>(R.id.iv_arrow_left).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.iv_arrow_right).visibility = View.VISIBLE
                }
            }
        }
    }
}
