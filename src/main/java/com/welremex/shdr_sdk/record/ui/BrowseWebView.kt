/*
 * Shows a web page on top of the JsBridge BridgeWebView and reports page loading, scroll progress
 * and JavaScript events to one WebClientCallback. The singleSign constructor flag chooses which
 * object JavaScript sees as "ANDROID". In non-sign mode it also chooses whether a scroll listener
 * reports reading progress once pdfFinished is set. setWebClientCallback installs the
 * WebViewClient; until it is called, the JS interfaces, bridge handler and scroll listener reach a
 * null callback and do nothing. loadUrl clears the once-only flags, so each new load reports
 * start, finish, first scroll and bottom again.
 */
package com.welremex.shdr_sdk.record.ui

import android.content.Context
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Build
import android.util.AttributeSet
import android.view.MotionEvent
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.elvishew.xlog.XLog
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.github.lzyzsd.jsbridge.BridgeWebViewClient
import kotlin.math.abs

class BrowseWebView : BridgeWebView {

    /**
     * When false, onTouchEvent refuses every touch, so the user cannot scroll or zoom by hand.
     */
    private var enableDrag = true
    /**
     * This flag and the three below make their callbacks fire at most once per load; loadUrl
     * resets them.
     */
    private var hasScroll = false
    private var loadingStarted = false
    private var loadingFinished = false
    private var scroll2Bottom = false

    private var singRole = "0"
    /**
     * Gates the scroll listener; set from outside through setPdfFinished and cleared by loadUrl.
     */
    private var pdfFinished = false

    private var callback: WebClientCallback? = null

    /**
     * Fixed by the constructors; in sign mode the page-load and error callbacks are not forwarded.
     */
    private var singleSign = false

    constructor(context: Context, attributeSet: AttributeSet, singleSign: Boolean) : super(context, attributeSet) {
        this.singleSign = singleSign
        init()
    }

    /**
     * The other constructor always leaves singRole at "0".
     */
    constructor(context: Context, singleSign: Boolean, singRole: String = "0") : super(context) {
        this.singleSign = singleSign
        this.singRole = singRole
        init()
    }

    private fun init() {
        val settings = settings
        settings.javaScriptEnabled = true
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
        settings.setSupportZoom(true)
        settings.builtInZoomControls = true
        settings.displayZoomControls = false
        settings.loadsImagesAutomatically = true
        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        settings.setAllowFileAccess(false)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        if (singleSign) {
            addJavascriptInterface(SignJsInterface(), "ANDROID")
        } else {
            addJavascriptInterface(JsInterface(), "ANDROID")
        }

        // View.setOnScrollChangeListener exists only from API 23, so older devices get no scroll
        // callbacks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!singleSign) {
                setOnScrollChangeListener { _, _, _, _, _ ->
                    if (!pdfFinished) return@setOnScrollChangeListener
                    if (!hasScroll) {
                        callback?.onPageStartScroll()
                        hasScroll = true
                    }
                    // contentHeight is in CSS pixels and scale converts it to view pixels. For
                    // example, 2000 × 1.5 = 3000; with height 1000 and scrollY 1500, offset is
                    // 2500 and the reported progress is 83.
                    val contentHeight = contentHeight * scale
                    val offset = height + scrollY
                    callback?.onPageScroll((offset / contentHeight * 100).toInt())
                    // Being within 10 pixels counts as the bottom, and scroll2Bottom limits the
                    // report to once per load.
                    if (abs(contentHeight - offset) < 10f && !scroll2Bottom) {
                        scroll2Bottom = true
                        callback?.onScroll2Bottom()
                    }
                }
            }
        }

        // 注册方法
        registerHandlers()
    }

    fun setPdfFinished(pdfFinished: Boolean) {
        this.pdfFinished = pdfFinished
    }

    fun setWebClientCallback(callback: WebClientCallback) {
        this.callback = callback
        // Each call replaces the previous client; BridgeWebViewClient keeps the library's bridge
        // working.
        webViewClient = object : BridgeWebViewClient(this@BrowseWebView) {

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                if (singleSign) return
                if (!loadingStarted) {
                    callback.onPageStarted(view, url, favicon)
                    loadingStarted = true
                }
            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                if (singleSign) return
                if (!loadingFinished) {
                    callback.onPageFinished(view, url)
                    loadingFinished = true
                }
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
                // Bridge URLs handled by the library stop here; a null URL goes straight to the
                // callback.
                if (url != null && super.shouldOverrideUrlLoading(view, url)) return true
                return callback.shouldOverrideUrlLoading(view, url)
            }

            override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                if (singleSign) return
                callback.onReceivedError(view, errorCode, description, failingUrl)
            }

            override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
                // super is not called, so WebViewClient's default cancel is skipped and the
                // callback alone must proceed or cancel through handler.
                callback.onReceivedSslError(view, handler, error)
            }


        }
    }

    fun loadRedirectUrl(url: String?) {
        // Calls BridgeWebView.loadUrl directly, bypassing the override, so the once-only flags and
        // pdfFinished keep their values.
        super.loadUrl(url ?: "")
    }

    fun enableDrag() {
        enableDrag = true
    }

    fun disableDrag() {
        enableDrag = false
    }

    fun canDrag(): Boolean {
        return enableDrag
    }

    /**
     * Every ordinary load starts with fresh once-only flags and waits again for setPdfFinished
     * before scroll reports.
     */
    override fun loadUrl(url: String) {
        scroll2Bottom = false
        loadingStarted = false
        loadingFinished = false
        hasScroll = false
        pdfFinished = false
        super.loadUrl(url)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return if (!enableDrag) false else super.onTouchEvent(event)
    }

    /**
     * Call last: it loads about:blank through the override, then destroy leaves the view unusable.
     */
    fun onDestroy() {
        stopLoading()
        settings.javaScriptEnabled = false
        clearHistory()
        loadUrl("about:blank")
        removeAllViews()
        destroy()
    }

    /**
     * Exposed in non-sign mode; both methods pass the JSON string unchanged to onPdfFinished, on a
     * WebView thread rather than the UI thread.
     */
    inner class JsInterface {

        /**
         * 由js调用，转发给 onPdfFinished
         */
        @JavascriptInterface
        fun pdfFinish(jsonString: String?) {
            callback?.onPdfFinished(jsonString)
        }

        @JavascriptInterface
        fun signFinish(jsonString: String?) {
            callback?.onPdfFinished(jsonString)
        }

    }

    /**
     * Exposed only in sign mode; each no-argument method maps to one callback method.
     */
    inner class SignJsInterface {

        @JavascriptInterface
        fun jsEnvironment() {
            callback?.onJsEnvironment()
        }

        @JavascriptInterface
        fun closePage() {
            callback?.onPageClosed()
        }

        @JavascriptInterface
        fun signFinish() {
            callback?.onSignClosed()
        }

    }

    /**
     * 原生与js的桥接（注册java方法给js端调用）
     */
    private fun registerHandlers() {
        // Registered in both modes; the handler ignores the data and responder, logs singRole and
        // reports onSignClosed.
        registerHandler("fx_signFinish") { _, _ ->
            XLog.e("fx_getUserInfo:\n$singRole")
            callback?.onSignClosed()
        }
    }

    /**
     * All methods are required; the scroll methods fire only in non-sign mode on API 23 and above.
     */
    interface WebClientCallback {

        fun onPageClosed()

        fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?)

        fun onPageFinished(view: WebView?, url: String?)

        fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean

        fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?)

        fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?)

        fun onPageStartScroll()

        fun onPageScroll(offset: Int)

        fun onScroll2Bottom()

        fun onPdfFinished(msg: String?)

        fun onSignClosed()

        fun onJsEnvironment()
    }
}
