/*
 * Shows a titled web page in a WebView. onCreate reads the "web_title" and "web_url" extras, fills
 * the toolbar, configures the WebView and loads the url when it is non-empty. A progress bar
 * follows the page start, progress and finish callbacks. Page scripts reach a bridge named
 * shdrAndroid that can close the activity or hand over the access token, but the token goes only
 * to pages matching Configs.baseUrl. Back presses step through page history before closing.
 */
package com.welremex.shdr_sdk.web

import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.welremex.shdr_sdk.R
import com.welremex.shdr_sdk.base.BaseMVPActivity
import com.welremex.shdr_sdk.utils.Configs
import kotlinx.android.synthetic.main.activity_common_web_tpsl.*

/**
 * @Description: 普通访问网页
 */
class CommonWebViewActivity : BaseMVPActivity<ICommonWebView, ICommonWebViewPresenter>(), ICommonWebView {

    // Both fields are filled from the intent in onCreate and are null when the extra is absent.
    private var title: String? = null
    private var url: String? = null

    // CommonWebViewPresenter adds nothing beyond its base class.
    override fun createPresenter(): ICommonWebViewPresenter {
        return CommonWebViewPresenter(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initToolbar and initWebView, which reach its views through
        // synthetic properties.
        setContentView(R.layout.activity_common_web_tpsl)
        title = intent.getStringExtra("web_title")
        url = intent.getStringExtra("web_url")

        initToolbar()
        initWebView()

        // A missing or empty url leaves the WebView blank.
        if (!TextUtils.isEmpty(url)) {
            url?.let {
                this.my_webview.loadUrl(it)
            }

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops loading, turns JavaScript off and blanks the page before destroy(). Any exception
        // during this teardown is ignored.
        try {
            if (my_webview != null) {
                my_webview.stopLoading()
                my_webview.settings.javaScriptEnabled = false
                my_webview.clearHistory()
                my_webview.loadUrl("about:blank")
                my_webview.removeAllViews()
                my_webview.destroy()
            }
        } catch (e: Exception) {
        }
    }

    override fun onBackPressed() {
        // The activity closes only when the WebView has no earlier page to return to.
        if (my_webview != null && my_webview.canGoBack()) {
            my_webview.goBack()
        } else {
            super.onBackPressed()
        }
    }

    private fun initWebView() {
        val settings: WebSettings = my_webview.settings
        settings.javaScriptEnabled = true
        //设置自适应屏幕，两者合用
        settings.useWideViewPort = true //将图片调整到适合webview的大小
        settings.loadWithOverviewMode = true // 缩放至屏幕的大小
        //缩放操作
        settings.setSupportZoom(false) //支持缩放，默认为true。是下面那个的前提。
        settings.builtInZoomControls = false //设置内置的缩放控件。若为false，则该WebView不可缩放
        settings.displayZoomControls = false //隐藏原生的缩放控件
        //其他细节操作
        settings.loadsImagesAutomatically = true  //支持自动加载图片
        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        settings.allowFileAccess = false //禁用文件访问
        if (Build.VERSION.SDK_INT >= 21) {
            // On API 21 and later, compatibility mode lets a secure page load some insecure
            // subresources.
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        my_webview.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Paired with onPageStarted so the bar is visible only while a page is loading.
                pb_web_load.visibility = View.GONE
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                pb_web_load.visibility = View.VISIBLE
            }
        }

        my_webview.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // newProgress runs from 0 to 100 and is passed straight to the bar.
                pb_web_load.progress = newProgress
            }
        }

        // Page scripts see this object as window.shdrAndroid, and only its @JavascriptInterface
        // methods are callable.
        my_webview.addJavascriptInterface(JsInterface(), "shdrAndroid")
    }

    /**
     * 初始化Toolbar
     */
    private fun initToolbar() {
        // Routing through onBackPressed makes the toolbar icon step back through page history too.
        iv_back_tpsl.setOnClickListener {
            this@CommonWebViewActivity.onBackPressed()
        }
        iv_center_tpsl.visibility = View.GONE
        tv_title_tpsl.visibility = View.VISIBLE
        tv_title_tpsl.text = title
        iv_right_tpsl.visibility = View.GONE

    }

    inner class JsInterface {
        /**
         * 和js线程不同，容易死锁要注意
         */
        @JavascriptInterface
        fun closePage() {
            // Bridge methods run off the main thread, so finish() is posted to the UI thread.
            this@CommonWebViewActivity.runOnUiThread {
                this@CommonWebViewActivity.finish()
            }
        }

        @JavascriptInterface
        fun getToken() {
            //需要在主线程中执行
            this@CommonWebViewActivity.runOnUiThread {
                // The token goes only to a page of the server that issued it.
                val page = Uri.parse(my_webview.url ?: "")
                val server = Uri.parse(Configs.baseUrl)
                if (page.scheme != server.scheme || page.host != server.host || page.port != server.port) return@runOnUiThread
                val token = "{\"token\":\"${Configs.accessToken}\"}"
                // The page must define window.setToken, which receives the JSON text as a single
                // string argument.
                val jsString = "javascript:{window.setToken('$token');}"
                // Loading a javascript: URL runs the snippet in the current page instead of
                // navigating away.
                my_webview.loadUrl(jsString)
            }
        }
    }
}
