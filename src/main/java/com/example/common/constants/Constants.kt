/*
 * Holds string key names as compile-time constants in a companion object, grouped as login
 * parameters, a request header token, feedback parameters, a first-login flag and screen-recording
 * settings. Because they are const, the literals are inlined into the code that uses them.
 */
package com.example.common.constants

class Constants {
    companion object {
        /**---------------------------登录接口参数-------------------------- */

        const val USER_PHONE = "userPhone" //手机号

        const val USER_ID_TYPE = "userIdType" //证件类型

        const val USER_ID_NO = "userIdNo" //证件号码

        const val USER_COMPANY = "userCompany" //公司

        const val USER_AGENT_INFO = "agentInfo" //业务工号

        /**
         * Unlike the other keys, this value is hyphenated. It must match the header name exactly.
         */
        const val APP_TOKEN = "app-token" //请求头Token

        /**---------------------------反馈接口参数-------------------------- */
        const val SDK_VERSION = "sdkVersion" //应用版本号

        const val OS_VERSION = "osVersion" //系统版本号

        const val OS_TYPE = "osType" //终端平台标识

        const val DEVICE_INFOR = "deviceInfor" //设备型号

        const val LOGIN_MODEL = "loginModel" //用户登录信息

        /**---------------------------是否第一次登录-------------------------- */

        const val IS_FIRST_LOGIN = "isFirstLogin"

        /**--------------------------录屏对口录像模式录像并行方式--------------------------*/
        const val DOUBLE_RECORDING_MODE = "double_recording_mode"

        /**---------------------------录屏对口录像模式录像-------------------------*/
        const val LOCAL_VIDEO_PATH = "localVideoPath"

        /**---------------------------录屏对口录像模式录像失败原因-------------------------*/
        const val RECORD_FAIL_REASON = "record_fail_reason"
    }
}
