/*
 * Holds one step parsed by Gson, with the JSON keys pointID, pointName, orderNum and pointTips
 * mapped onto step-named properties; isReadFlag and stepType derive a flag and a label from isRead
 * and docShow.
 */
package com.welremex.shdr_sdk.service.model

import com.google.gson.annotations.SerializedName

data class StepItem(
    @SerializedName("pointID")
    val stepID: String,
    @SerializedName("pointName")
    val stepName: String,
    val talkContent: String,
    val talkTTS: String? = null,//可以语音内容
    @SerializedName("orderNum")
    val stepNum: String,
    val isRead: String,// 是否允许阅读讲解，Y允许，N不允许
    val question: String,//内容
    @SerializedName("pointTips")
    val stepTips: String?,//提示
    val postCheck: ArrayList<CheckItem>,
    val docShow: DocShow?,//非视频文档
    val blockOnFailure: String,
) {
    /**
     * Only an exact uppercase "Y" gives true; "y", "N" or any other value gives false.
     */
    fun isReadFlag(): Boolean {
        return isRead == "Y"
    }

    /**
     * Any non-null docShow gives "docShow"; a null one gives "video".
     */
    fun stepType(): String {
        return if (docShow == null) "video" else "docShow"
    }

    override fun toString(): String {
        return "StepItem(stepID='$stepID', stepName='$stepName', talkContent='$talkContent', talkTTS=$talkTTS, stepNum='$stepNum', isRead='$isRead', question='$question', stepTips=$stepTips, postCheck=$postCheck, docShow=$docShow, blockOnFailure='$blockOnFailure')"
    }
}
