/*
 * Shows the home screen: a fixed grid of five status tiles plus scan and paper-entry buttons.
 * Tapping a tile or the paper button opens a web page through the ARouter path
 * "/webView/WebviewActivity", passing a URL built from RetrofitManager.serverUrl and a title. The
 * lazily built adapter binds each FragmentHomeBean's label and image into the grid. Every view
 * access in initData goes through null-safe calls on mBinding, so nothing is wired if the binding
 * is not yet set. The scan button starts a ZXing activity through a launcher registered when the
 * fragment is constructed.
 */
package com.example.home.ui

import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.paging.ExperimentalPagingApi
import androidx.recyclerview.widget.GridLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.elvishew.xlog.XLog
import com.example.common.base.BaseFragment
import com.example.common.network.RetrofitManager
import com.example.common.utils.ScreenshotUtil
import com.example.home.R
import com.example.home.bean.FragmentHomeBean
import com.example.home.databinding.FragmentHomeBinding
import com.example.home.viewmodel.HomeViewModel
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import org.koin.androidx.viewmodel.ext.android.viewModel

@ExperimentalPagingApi
class HomeFragment : BaseFragment<FragmentHomeBinding>() {

    private val mViewMode: HomeViewModel by viewModel()
    override fun getLayoutId(): Int = R.layout.fragment_home

    // The scan result is read but not acted upon yet.
    private val requestDataLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            result.resultCode
        }
    
    /**
     * Order here is grid order, and the click handler matches tiles by functionName text, so a
     * label edited here without the same edit in its when branch gives a tile that does nothing.
     */
    private val homeFunctionDataList = mutableListOf(
        FragmentHomeBean(R.mipmap.icon_to_be_recorded, "待录制"),
        FragmentHomeBean(R.mipmap.icon_to_be_uploaded, "待上传"),
        FragmentHomeBean(R.mipmap.icon_in_quality_inspection, "待质检"),
        FragmentHomeBean(R.mipmap.icon_rejected, "被驳回"),
        FragmentHomeBean(R.mipmap.icon_completed, "已完成"),
    )

    /**
     * Built on first access, which happens in initData when it is attached to rvFunction.
     */
    private val adapter: BaseQuickAdapter<FragmentHomeBean, BaseViewHolder> by lazy {
        object :
            BaseQuickAdapter<FragmentHomeBean, BaseViewHolder>(R.layout.item_fragment_home_function) {
            override fun convert(holder: BaseViewHolder, item: FragmentHomeBean) {
                val iv = holder.getView<ImageView>(R.id.ivFunction)
                holder.getView<TextView>(R.id.tvFunctionName).text = item.functionName
                // Glide.with on the fragment ties each image load to the fragment's lifecycle, so
                // pending loads stop when the fragment is destroyed.
                Glide.with(this@HomeFragment).load(item.resourceId).into(iv)
            }
        }
    }

    companion object {
        const val REQUEST_CODE = 1001
    }

    override fun initData() {
        context?.let {
            // Three columns lay the five tiles out as a row of three and a row of two; vertical
            // scrolling is turned off so the grid never scrolls on its own. Skipped entirely when
            // context is null.
            mBinding?.rvFunction?.layoutManager = object : GridLayoutManager(it, 3) {
                override fun canScrollVertically(): Boolean = false
            }
        }

        mBinding?.rvFunction?.adapter = adapter
        adapter.setNewInstance(homeFunctionDataList)
        // position indexes the adapter's data, and getItem returns an untyped item, hence the
        // cast.
        adapter.setOnItemClickListener { adp, _, position ->
            val data = (adp.getItem(position) as FragmentHomeBean)
            // Labels with no matching branch fall through with no action.
            when (data.functionName) {
                "新手试录" -> {
                    val bitmap = ScreenshotUtil.screenShotWithoutStatusBar(activity)
                    XLog.e(bitmap.byteCount)
                    mBinding?.ivTest?.let { Glide.with(this).load(bitmap).into(it) }
                }
                "待录制" -> {
                    // The listType value follows tile order from 0 to 4, e.g. the third tile sends
                    // serverUrl + "app/about?listType=2" with its own label as title. The URL is
                    // plain concatenation, so serverUrl must already end with a separator.
                    ARouter.getInstance()
                        .build("/webView/WebviewActivity")
                        .withString(
                            "KEY_WEBVIEW_PATH",
                            RetrofitManager.serverUrl + "app/about?listType=0"
                        )
                        .withString("KEY_WEBVIEW_TITLE", "待录制")
                        .navigation()
                }
                "待上传" -> {
                    ARouter.getInstance()
                        .build("/webView/WebviewActivity")
                        .withString(
                            "KEY_WEBVIEW_PATH",
                            RetrofitManager.serverUrl + "app/about?listType=1"
                        )
                        .withString("KEY_WEBVIEW_TITLE", "待上传")
                        .navigation()
                }
                "待质检" -> {
                    ARouter.getInstance()
                        .build("/webView/WebviewActivity")
                        .withString(
                            "KEY_WEBVIEW_PATH",
                            RetrofitManager.serverUrl + "app/about?listType=2"
                        )
                        .withString("KEY_WEBVIEW_TITLE", "待质检")
                        .navigation()
                }
                "被驳回" -> {
                    ARouter.getInstance()
                        .build("/webView/WebviewActivity")
                        .withString(
                            "KEY_WEBVIEW_PATH",
                            RetrofitManager.serverUrl + "app/about?listType=3"
                        )
                        .withString("KEY_WEBVIEW_TITLE", "被驳回")
                        .navigation()
                }
                "已完成" -> {
                    ARouter.getInstance()
                        .build("/webView/WebviewActivity")
                        .withString(
                            "KEY_WEBVIEW_PATH",
                            RetrofitManager.serverUrl + "app/about?listType=4"
                        )
                        .withString("KEY_WEBVIEW_TITLE", "已完成")
                        .navigation()
                }
            }
        }

        // The launcher was registered as a property initializer, which meets the rule that
        // registerForActivityResult be called before the fragment is started; calling it here in a
        // click would be too late.
        mBinding?.tvScanIn?.setOnClickListener {
            val intent = Intent(context, ScanInputZXingActivity::class.java)
            requestDataLauncher.launch(intent)
        }

        // Same web view route as the tiles, but with a fixed paper-entry path and no listType.
        mBinding?.tvPaperIn?.setOnClickListener {
            ARouter.getInstance()
                .build("/webView/WebviewActivity")
                .withString(
                    "KEY_WEBVIEW_PATH",
                    RetrofitManager.serverUrl + "app/paperEntry"
                )
                .withString("KEY_WEBVIEW_TITLE", "纸质入件")
                .navigation()
        }
    }

    /**
     * Reapplied on every resume so that returning from the web or scan screens restores dark
     * status bar text and a visible bar.
     */
    override fun onResume() {
        super.onResume()
        ImmersionBar.with(this)
            .statusBarDarkFont(true)
            .hideBar(BarHide.FLAG_SHOW_BAR)
            .init()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

}
