/*
 * Registers the web view's Koin bindings: one shared API service, one repository built on it, and
 * the view model.
 */
package com.example.webview.di

import androidx.paging.ExperimentalPagingApi

import com.example.common.network.RetrofitManager
import com.example.webview.repo.WebApi
import com.example.webview.repo.WebRepo
import com.example.webview.viewmodel.WebviewViewModel

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

@ExperimentalPagingApi
val moduleWebView = module {
    single { RetrofitManager.initRetrofit().getService(WebApi::class.java) }
    single { WebRepo(get()) }
    // Koin injects the single WebRepo here.
    viewModel { WebviewViewModel(get()) }
}
