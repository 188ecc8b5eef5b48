/*
 * Plays a single video whose URL and title arrive as intent extras, normally put there by
 * newInstance. initData calls init, which shows a toast and stops if the URL is empty. Otherwise
 * init sets up the player's title, back and fullscreen buttons and starts playback. Lifecycle
 * callbacks forward pause and resume to the player, and onDestroy releases all player instances
 * and the orientation listener.
 */
package com.example.webview

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.blankj.utilcode.util.ToastUtils
import com.example.common.base.BaseActivity
import com.example.webview.databinding.ActivityVideoPlayBinding
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.utils.OrientationUtils

class VideoPlayActivity : BaseActivity<ActivityVideoPlayBinding>() {

    private var orientationUtils: OrientationUtils? = null

    //播放路径
    private val path: String by lazy {
        // Falls back to an empty string when the extras or the key are missing, which init treats
        // as an invalid path.
        intent.extras?.getString("KEY_VIDEO_PATH") ?: ""
    }

    override fun initData(savedInstanceState: Bundle?) {
        init()
    }

    private fun init() {
        //如果路径无效
        if (path.isEmpty()) {
            ToastUtils.showShort("视频播放路径无效")
            return
        }

        // The title comes from the same extras, and a missing title becomes an empty string.
        mBinding?.videoPlayer?.setUp(path, true, intent.extras?.getString("KEY_VIDEO_TITLE") ?: "")

        mBinding?.videoPlayer?.titleTextView?.visibility = View.VISIBLE
        mBinding?.videoPlayer?.backButton?.visibility = View.VISIBLE

        //设置旋转
        orientationUtils = OrientationUtils(this, mBinding?.videoPlayer)
        // The fullscreen button closes the activity instead of switching modes.
        mBinding?.videoPlayer?.fullscreenButton?.setOnClickListener {
            finish()
        }
        mBinding?.videoPlayer?.setIsTouchWiget(true)
        // Routed through onBackPressed so the player callbacks are cleared before closing.
        mBinding?.videoPlayer?.backButton?.setOnClickListener {
            onBackPressed()
        }
        //关闭自动旋转
        mBinding?.videoPlayer?.isNeedOrientationUtils = false
        mBinding?.videoPlayer?.startPlayLogic()
    }

    override fun onPause() {
        super.onPause()
        mBinding?.videoPlayer?.onVideoPause()
    }

    override fun onResume() {
        super.onResume()
        mBinding?.videoPlayer?.onVideoResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        GSYVideoManager.releaseAllVideos()

        orientationUtils?.releaseListener()
    }

    override fun onBackPressed() {
        // Drops the player's callbacks before the activity finishes.
        mBinding?.videoPlayer?.setVideoAllCallBack(null)
        super.onBackPressed()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_video_play
    }

    companion object {
        @JvmStatic
        fun newInstance(
            activity: Activity,
            title: String,
            url: String
        ) {
            // These keys must match the ones read by path and init.
            val intent = Intent(activity, VideoPlayActivity::class.java)
            intent.putExtra("KEY_VIDEO_TITLE", title)
            intent.putExtra("KEY_VIDEO_PATH", url)
            activity.startActivity(intent)
        }
    }
}
