package com.example.common.event

/***********双录存证录像并行方式**************/
class DoubleRecordingMode(
    var mode:String,
    var msg:String
)
