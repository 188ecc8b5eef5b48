/*
 * Presenter for the web page screen, adding nothing beyond BasePresenterImpl.
 */
package com.welremex.shdr_sdk.web

import android.content.Context
import com.welremex.shdr_sdk.base.BasePresenterImpl

class CommonWebViewPresenter(private val context: Context) : BasePresenterImpl<ICommonWebView>(),
    ICommonWebViewPresenter
