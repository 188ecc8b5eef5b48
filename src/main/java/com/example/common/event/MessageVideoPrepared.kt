package com.example.common.event

/*************播放器就绪消息****************/
class MessageVideoPrepared
