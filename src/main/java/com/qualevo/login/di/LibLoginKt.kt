/*
 * Defines a Koin module for login: one shared LoginApi service, built by RetrofitManager, feeds
 * one shared LoginRepo, which Koin hands to each LoginViewModel it creates.
 */
@file:JvmName("LibLoginKt")

package com.qualevo.login.di

import com.example.common.network.RetrofitManager
import com.qualevo.login.repo.LoginApi
import com.qualevo.login.repo.LoginRepo
import com.qualevo.login.viewmodel.LoginViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val moduleLogin = module {
    single { RetrofitManager.initRetrofit().getService(LoginApi::class.java) }
    single { LoginRepo(get()) }
    viewModel { LoginViewModel(get()) }
}
