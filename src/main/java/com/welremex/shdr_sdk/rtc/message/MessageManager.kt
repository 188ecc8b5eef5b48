/*
 * Holds one shared sender id and room id, then stamps every message request with them and the
 * current time in milliseconds.
 */
package com.welremex.shdr_sdk.rtc.message

import com.welremex.shdr_sdk.service.model.SubmitMessageRequest

class MessageManager private constructor() {
    private object Holder {
        val holder = MessageManager()
    }
    companion object {
        val instance = Holder.holder
    }
    private var roomId: Int = 0
    private lateinit var userId: String

    /**
     * Call this before createMessageRequest; otherwise reading the lateinit userId throws.
     */
    fun init(userId:String, roomId:Int){
        this.userId = userId
        this.roomId = roomId
    }
    fun createMessageRequest(messageBody: Any?, messageType: String, to: String = "*") : SubmitMessageRequest{
        return SubmitMessageRequest(userId, to, roomId, System.currentTimeMillis() , messageType, messageBody)
    }
}
