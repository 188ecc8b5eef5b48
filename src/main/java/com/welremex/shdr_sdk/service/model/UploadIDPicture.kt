/*
 * Describes one uploaded ID picture, where only the data type is required.
 */
package com.welremex.shdr_sdk.service.model

data class UploadIDPicture (
    val picName : String?, //图片名称
    val picType : String?, //证件类型
    val dataType : String // 资料类型
)
