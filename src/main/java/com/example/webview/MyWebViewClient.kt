/*
 * Extends the JsBridge web view client so that each URL the WebView is about to load is logged
 * before the bridge's own handling decides it.
 */
package com.example.webview

import android.util.Log
import android.webkit.WebView
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.github.lzyzsd.jsbridge.BridgeWebViewClient

class MyWebViewClient(webView: BridgeWebView) : BridgeWebViewClient(webView) {

    override fun shouldOverrideUrlLoading(
        view: WebView?,
        url: String?
    ): Boolean {
        Log.e("MyWebViewClient", "${url}")
        // The superclass result decides whether loading is overridden.
        return super.shouldOverrideUrlLoading(view, url)
    }
}
