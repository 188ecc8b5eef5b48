package com.welremex.shdr_sdk.web

import com.welremex.shdr_sdk.base.BaseView

/**
 * @Description: 普通访问网页
 */
interface ICommonWebView : BaseView
