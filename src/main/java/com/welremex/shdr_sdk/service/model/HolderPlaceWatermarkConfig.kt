/*
 * The switch is a String holding "0" or "1", unlike the Boolean switches in ForceReadConfig and
 * IDParams.
 */
package com.welremex.shdr_sdk.service.model

data class HolderPlaceWatermarkConfig(

    val on: String //required  持证人地点水印（0：关，1：开 ）
)
