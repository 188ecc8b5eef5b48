/*
 * Keeps cookies in memory for an OkHttp client. Responses add cookies or replace stored ones, and
 * each request gets back only the unexpired cookies whose domain and path match its URL. Expired
 * cookies are pruned from the cache during that same pass. Both methods are synchronized on the
 * jar, so concurrent calls see one consistent list.
 */
package com.example.common.network.config

import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

class LocalCookieJar : CookieJar {
    private val cache = ArrayList<Cookie>()

    @Synchronized
    override fun loadForRequest(url: HttpUrl): MutableList<Cookie> {
        val removeList = ArrayList<Cookie>()
        val listCoolie = ArrayList<Cookie>()
        for (cookie in cache) {
            // expiresAt is in epoch milliseconds, so a cookie is dropped only after the current
            // time has passed it.
            if (cookie.expiresAt < System.currentTimeMillis()) {
                // 过期的Cookie,存入removeList
                removeList.add(cookie)
            } else if (cookie.matches(url)) {
                //没有过期。且url匹配的Cookie,存入一个新的list 中
                listCoolie.add(cookie)
            }
        }
        //cache里移除所有过期的Cookie
        cache.removeAll(removeList)
        return listCoolie
    }

    @Synchronized
    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        // A cookie sent again replaces the stored one with the same name, domain and path.
        cache.removeAll { old -> cookies.any { it.name == old.name && it.domain == old.domain && it.path == old.path } }
        cache.addAll(cookies)
    }
}
