package com.welremex.shdr_sdk.service.model

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

// 步骤标记
data class RecordSteps (
  val recordingNo: String, // 影像号
  @SerializedName("points")
  val steps: ArrayList<StepItem>, // 步骤点
  val aiCheck: AICheck, // 校验结果
  val isBroadcast: String,
)
