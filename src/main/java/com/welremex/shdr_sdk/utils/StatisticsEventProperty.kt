/*
 * Holds the string keys for custom properties attached to statistics events. The SOURCE and
 * SDK_VERSION values carry a tpsl_ prefix, while the other keys are plain snake_case names.
 */
package com.welremex.shdr_sdk.utils

object StatisticsEventProperty {
    // 自定义属性
    /**
     * 系统
     */
    const val CHANNEL = "channel"

    /**
     * 机构来源
     */
    const val ORG_CODE = "org_code"

    /**
     * 投保人唯一标示
     */
    const val AGENT_CODE = "agent_code"

    /**
     * 投保人名字
     */
    const val AGENT_NAME = "agent_name"

    /**
     * 登录模式
     */
    const val LOGIN_MODE = "login_mode"

    /**
     * 保单来源系统标识
     */
    const val SOURCE = "tpsl_source"
    /**
     * sdk版本号
     */
    const val SDK_VERSION = "tpsl_sdk_version"
}
