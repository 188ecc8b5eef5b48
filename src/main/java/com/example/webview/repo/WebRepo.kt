/*
 * Repository on BaseRepository that holds a WebApi service and adds no members.
 */
package com.example.webview.repo

import com.example.common.base.BaseRepository

class WebRepo(private val service: WebApi) : BaseRepository()
