package com.welremex.shdr_sdk.web

import com.welremex.shdr_sdk.base.BasePresenter

/**
 * @Description: 普通访问网页
 */
interface ICommonWebViewPresenter : BasePresenter<ICommonWebView>
