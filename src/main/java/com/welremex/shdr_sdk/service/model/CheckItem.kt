/*
 * One check step: the screen tip, whether to jump on success, and optional recognition settings of
 * four kinds.
 */
package com.welremex.shdr_sdk.service.model

data class CheckItem(
    val checkType: Int?, // 查验点编码
    val screenTips: String,
    val jumpOnSuccess: Boolean,
    val vaR: SpeechRecog?,
    val idR: IdRecog?,
    val ptR: TitleRecog?,
    val faceV: FaceRecog?
)
