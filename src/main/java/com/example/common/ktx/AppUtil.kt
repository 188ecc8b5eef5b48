/*
 * Context extensions that read facts about a package through PackageManager: version name, version
 * code, APK size and icon. Each one defaults to the calling app's own package. A blank name or a
 * NameNotFoundException both give the same fallback ("unKnown", -1, -1L or null), so callers
 * cannot tell a blank name from a missing package.
 */
@file:JvmName("AppUtil")

package com.example.common.ktx

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable

import java.io.File

/*
 * 获取App的信息：版本，大小，图标
 */

private const val UNKOWN = "unKnown"

/**
 * 获取App版本号
 */
fun Context.getAppVersionName(packageName: String = this.packageName): String {
    return try {
        // This return exits the whole function, not just the try expression.
        if (packageName.isBlank()) return UNKOWN
        val packInfo: PackageInfo? = this.packageManager.getPackageInfo(packageName, 0)
        packInfo?.versionName ?: UNKOWN
    } catch (e: PackageManager.NameNotFoundException) {
        UNKOWN
    }
}

/**
 * 获取App版本码
 */
fun Context.getAppVersionCode(packageName: String = this.packageName): Int {
    return try {
        if (packageName.isBlank()) return -1
        val packInfo: PackageInfo? = this.packageManager.getPackageInfo(packageName, 0)
        // A null PackageInfo also falls back to -1.
        packInfo?.versionCode ?: -1
    } catch (e: PackageManager.NameNotFoundException) {
        -1
    }
}

/**
 * 获取App大小 单位字节
 */
fun Context.getAppSize(packageName: String = this.packageName): Long {
    return try {
        if (packageName.isBlank()) return -1L
        val applicationInfo: ApplicationInfo =
            this.packageManager.getApplicationInfo(packageName, 0)
        // Only the base APK at sourceDir is measured. File.length() returns 0 rather than throwing
        // if the file cannot be read.
        File(applicationInfo.sourceDir).length()
    } catch (e: PackageManager.NameNotFoundException) {
        -1L
    }
}

/**
 * 获取App图标
 */
fun Context.getAppIcon(packageName: String = this.packageName): Drawable? {
    return try {
        if (packageName.isBlank()) return null
        val applicationInfo: ApplicationInfo =
            this.packageManager.getApplicationInfo(packageName, 0)
        applicationInfo.loadIcon(this.packageManager)
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }
}
