package com.welremex.shdr_sdk.utils

/**
 * Codes 6 and 7 are unassigned; SLIDE_AUTHORIZE is 8.
 */
object COMMAND {
    const val KICK_OUT = 1 //踢出客户UI
    const val START = 2 //启动页UI
    const val FINISH = 3 //完成页UI
    const val USER_LEAVE = 4 //用户离开
    const val USER_ENTER = 5 //用户进入
    const val SLIDE_AUTHORIZE = 8 //滑动授权
}
