package com.example.common.utils

import android.webkit.CookieManager

object RemoveCookieUtil {
    /** Drops the web pages' cookies (the H5 pages' session), as on logout. */
    fun removeCookie() {
        CookieManager.getInstance().removeAllCookies(null)
        CookieManager.getInstance().flush()
    }
}
