/*
 * Registers the home module's Koin graph: a single HomeService from RetrofitManager, plus a
 * HomeRepo and a HomeViewModel whose constructor arguments Koin resolves by type.
 */
package com.example.home.di

import androidx.paging.ExperimentalPagingApi
import com.example.common.network.RetrofitManager
import com.example.home.api.HomeService
import com.example.home.repo.HomeRepo
import com.example.home.viewmodel.HomeViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

@ExperimentalPagingApi
val moduleHome = module {
    single { RetrofitManager.initRetrofit().getService(HomeService::class.java) }
    single { HomeRepo(get()) }
    viewModel { HomeViewModel(get()) }
}
