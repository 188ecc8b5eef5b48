package com.welremex.shdr_sdk.service.model

/**
 * One picture entry per video step; only busiType is required, and every other field may be null
 * when absent.
 */
data class UploadFinishNotifyPicture (
    val picName : String?,          //图片名称
    val stepName : String?,         //视频步骤名称
    val picType : String?,          //视频步骤图片类型
    val pointId : String?,          //唯一标识
    val busiType : String,          //视频步骤
    val timeNode : Int?,            //时间节点
    val pointAiCheck : String?,     //aiCheck结果
    val pointAiCheckDesc : String?, //aiCheck结果描述
    val pointStartTime : Int?,         //结果分析开始时间
    val pointEndTime : Int?,           //结果分析结束时间
    val pointAiCheckTime : Int?,       //抽帧判断时间
    val pointTalkEndTime : Int?       //对话结束时间
)
