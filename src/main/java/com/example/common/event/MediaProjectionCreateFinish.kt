package com.example.common.event

/***********创建录屏完成消息**************/
class MediaProjectionCreateFinish
