/*
 * Carries an upload notification's fields, all required non-null strings without defaults.
 */
package com.welremex.shdr_sdk.service.model

data class UploadNotifyRequest(
    val source:String,
    val contNo:String,
    val comCode:String,
    val recordDateTime:String,
    val versionNum:String,
    val deviceId:String
){

}
