/*
 * Application entry point that sets up process-wide libraries before any screen runs. MultiDex is
 * installed in attachBaseContext, then onCreate starts the router, the placeholder-layout
 * registry, the Koin container with the feature modules, the helper utilities, MMKV storage, crash
 * reporting, WeChat login and the scan library. Later screens depend on this having run first,
 * such as the splash screen, which reads MMKV and routes through ARouter.
 */
package com.example.framework

import android.content.Context

import androidx.multidex.MultiDex
import androidx.paging.ExperimentalPagingApi

import com.alibaba.android.arouter.launcher.ARouter
import com.example.common.base.app.BaseApplication
import com.example.common.loadsir.EmptyCallback
import com.example.common.loadsir.ErrorCallback
import com.example.common.loadsir.LoadingCallback
import com.example.common.utils.AppHelper
import com.example.home.di.moduleHome
import com.example.personal.di.modulePersonal
import com.example.webview.di.moduleWebView
import com.kingja.loadsir.core.LoadSir
import com.welremex.shdr_sdk.login.TPSL
import com.qualevo.login.di.moduleLogin
import com.qualevo.login.util.AppWeChatHelper
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.mmkv.MMKV
import com.uuzuche.lib_zxing.activity.ZXingLibrary

import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.module.Module

/**
 * Marking the class opts it in to the experimental paging APIs and passes that opt-in requirement
 * on to any code that uses MainApp.
 */
@ExperimentalPagingApi
class MainApp : BaseApplication() {
    private val instance: MainApp by lazy { this }

    //注册你的业务模块
    private val modules: ArrayList<Module> = arrayListOf(
        moduleHome,
        moduleLogin,
        modulePersonal,
        moduleWebView
    )

    override fun onCreate() {
        super.onCreate()

        initARouter()
        initLoadSir()
        initKoin()

        AppHelper.init(applicationContext)

        MMKV.initialize(this)
        CrashReport.initCrashReport(applicationContext, "YOUR_BUGLY_APP_ID", true)

        //微信登录初始化
        TPSL.instance.initWeChat(AppWeChatHelper.instance.getWeChat(this))

        //初始化扫码库
        ZXingLibrary.initDisplayOpinion(this)
    }



    private fun initKoin() {
        // Inside the builder, the explicit this calls the Koin application's modules function,
        // while the bare argument still resolves to the list property above. Koin may only be
        // started once per process.
        startKoin {
            //注册当前的Application
            androidContext(this@MainApp)
            //注册所有表现层注入的模块
            this.modules(modules)
        }
    }

    //加载占位布局
    private fun initLoadSir(){
        // Loading is registered as the default, so views wrapped by LoadSir show the loading
        // layout until code switches them to error, empty or content.
        LoadSir.beginBuilder()
            .addCallback(ErrorCallback())
            .addCallback(LoadingCallback())
            .addCallback(EmptyCallback())
            .setDefaultCallback(LoadingCallback::class.java)
            .commit()
    }

    //初始化ARouter路由框架
    private fun initARouter(){
        // 这两行必须写在init之前，否则这些配置在init过程中将无效
        ARouter.openLog()
        ARouter.openDebug()
        ARouter.init(this)
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        MultiDex.install(base)
    }

}
