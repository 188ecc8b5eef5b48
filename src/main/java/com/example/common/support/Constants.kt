/*
 * Holds shared string constants. Some are keys for passing values between pages or storing
 * preferences. Others are route paths of the form /module/Activity for the app, login, home, web
 * view and SDK screens. Every value is a compile-time constant, so callers inline it.
 */
package com.example.common.support

/**
 * 项目常量
 */
public class Constants {

    /**
     * A companion object makes these reachable as Constants.X from Kotlin, and from Java each
     * const val is a static field of Constants.
     */
    companion object{
        // 常用KEY
        const val KEY_LIVEDATA_BUS_LOGIN:String= "KEY_LIVEDATA_BUS_LOGIN"
        /**
         * Each key's value equals its own name, so a new key must have a unique name or its values
         * will collide wherever keys are looked up.
         */
        const val KEY_FORCE_READ_CONFIG = "KEY_FORCE_READ_CONFIG"
        const val KEY_DOCSHOW_CONFIG = "KEY_DOCSHOW_CONFIG"
        const val KEY_SPEECH_SPEED = "KEY_SPEECH_SPEED"
        const val KEY_PAGE_FROM = "KEY_PAGE_FROM"
        const val KEY_FROM = "KEY_FROM"
        const val KEY_APPLICANT = "KEY_APPLICANT"
        const val KEY_APPLICANT_LIST = "KEY_APPLICANT_LIST"
        const val KEY_APPNT_INSURED_VERIFY = "KEY_APPNT_INSURED_VERIFY"
        const val KEY_APPLICANT_NAME = "KEY_APPLICANT_NAME"
        const val KEY_APPLICANT_GENDER = "KEY_APPLICANT_GENDER"
        const val KEY_APPLICANT_BIRTHDAY = "KEY_APPLICANT_BIRTHDAY"
        const val KEY_ID_NUM = "KEY_ID_NUM"
        const val KEY_RECORD_TYPE = "KEY_RECORD_TYPE"
        const val KEY_IS_UTIL = "KEY_IS_UTIL"
        const val KEY_WATERMARK_CONFIG = "KEY_WATERMARK_CONFIG"

        // page path
        const val PATH_SPLASH = "/app/SplashActivity"
        const val PATH_MAIN = "/app/MainActivity"
        const val PATH_LOGIN = "/login/LoginActivity"
        const val PATH_REGISTER = "/login/RegisterActivity"
        const val PATH_LOGIN_PWD = "/login/CertificatePwdLoginActivity"
        const val PATH_HOMEMAIN = "/home/MainActivity"
        const val PATH_QRCODE_SCAN = "/home/ScanInputActivity"
        const val PATH_NOTICE = "/home/MattersNeedingAttentionActivity"
        const val PATH_WEBVIEW = "/webView/WebviewActivity"
        /**
         * Keys placed among the page paths, but they are keys like the KEY_ values above, not
         * routes.
         */
        const val KEY_WEBVIEW_PATH = "KEY_WEBVIEW_PATH"
        const val KEY_WEBVIEW_TITLE = "KEY_WEBVIEW_TITLE"

        const val KEY_SCAN_DATE_TIME = "KEY_SCAN_DATE_TIME"
        const val KEY_SESSION_ID = "KEY_SESSION_ID"
        const val KEY_PROJECT_ID = "KEY_PROJECT_ID"
        const val KEY_POLICY_NUM_LIST = "KEY_POLICY_NUM_LIST"

        const val KEY_VIDEO_PATH = "KEY_VIDEO_PATH"
        const val KEY_VIDEO_TITLE = "KEY_VIDEO_TITLE"

        const val KEY_DIR_PATH = "KEY_DIR_PATH"

        // sp key
        const val SP_KEY_USER_INFO_NAME = "SP_KEY_USER_INFO_NAME"

        /**
         * Routes under the /shdrSdk module. They sit after the sp key section but are page paths
         * like PATH_MAIN above.
         */
        const val PATH_MAIN_TAB_ACTIVITY = "/shdrSdk/MainTabActivity"
        const val PATH_RECORD_ACTIVITY = "/shdrSdk/RecordActivity"
        const val PATH_Trial = "/shdrSdk/TrialActivity"
    }
}
