/*
 * Holds one process-wide WebSocket connection. The constructor builds the connection setting from
 * Configs once. start() creates a fresh socket from that setting and begins connecting. Messages
 * and connect events are forwarded to a single external listener until destroy() is called.
 */
package com.welremex.shdr_sdk.service

import com.welremex.shdr_sdk.record.websocket.SimpleListener
import com.welremex.shdr_sdk.record.websocket.WebSocketHandler
import com.welremex.shdr_sdk.record.websocket.WebSocketManager
import com.welremex.shdr_sdk.record.websocket.WebSocketSetting
import com.welremex.shdr_sdk.utils.Configs
import com.welremex.shdr_sdk.utils.StringUtils
import java.util.UUID

class WSManager private constructor() {
    companion object {
        @get:JvmName("instanceProp")
        val instance: WSManager
            get() = Holder.holder

        fun getInstance() = instance
    }

    /**
     * Holder is loaded on the first access to instance, so WSManager is created once and lazily;
     * Configs must already be filled by then, and later changes to Configs do not reach setting.
     */
    private object Holder {
        val holder = WSManager()
    }

    private var manager: WebSocketManager? = null
    private var isDestroyed = false
    private var webListener: SimpleListener? = null

    // WebSocketManager生成的配置信息
    private var setting = WebSocketSetting()

    init {
        // The Authorization value is StringUtils.decode2Base64 applied to the UTF-8 bytes of
        // clientId:clientSecret, and it is sent as a Basic header.
        val authorization = StringUtils.decode2Base64(("${Configs.clientId}:${Configs.clientSecret}").toByteArray(Charsets.UTF_8))
        setting.connectUrl = Configs.wsUrl
        setting.connectTimeout = 10000
        setting.reconnectFrequency = 10
        setting.httpHeaders = mapOf("Authorization" to ("Basic $authorization"))
    }

    private fun createWebSocket() {
        // Any previous socket is destroyed first, so calling start() again replaces the connection
        // rather than adding one; a random UUID key makes each socket distinct.
        manager?.destroy()
        manager = WebSocketHandler.initGeneralWebSocket(UUID.randomUUID().toString(), setting)
        // This is reset so that a socket created after destroy() forwards events again.
        isDestroyed = false
        manager?.addListener(object : SimpleListener() {
            override fun <T: Any?> onMessage(message: String?, data: T?) {
                // Events that arrive after destroy() are dropped.
                if (isDestroyed) return
                webListener?.onMessage(message, data)
            }

            override fun onConnected() {
                if (isDestroyed) return
                webListener?.onConnected()
            }
        })
    }

    fun setListener(listener: SimpleListener) {
        webListener = listener
    }

    fun removeListener(listener: SimpleListener) {
        // The stored listener is cleared only when it is the same instance that was passed in.
        if (webListener === listener) webListener = null
        manager?.removeListener(listener)
    }

    fun start() {
        createWebSocket()
        manager?.start()
    }

    fun destroy() {
        // The flag is set before teardown so that callbacks fired during destroy are ignored.
        isDestroyed = true
        manager?.destroy()
        manager = null
    }

    fun send(message: String) {
        // Does nothing before start() or after destroy().
        manager?.send(message)
    }
}
