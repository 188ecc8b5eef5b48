/*
 * Holds the names of statistics events, with one event defined here.
 */
package com.welremex.shdr_sdk.utils

object StatisticsEvent {
    /**
     * 首页立即体验按钮点击事件
     */
    const val TPSL_HOME_TRIAL_BTN_CLICK = "tpsl_home_trial_btn_click"

}
