/*
 * Holds eight non-null strings as one immutable value, with data-class equality and copy.
 */
package com.qualevo.login.resp

data class FaceSDKInfoResp(
    //返回数据
    val apiVersion: String,
    val appid: String,
    val faceId: String,
    val licence: String,
    val nonce: String,
    val orderNo: String,
    val sign: String,
    val userid: String
)
