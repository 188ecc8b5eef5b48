/*
 * Carries a step's speech fields under the raw keys pointID and pointName.
 */
package com.welremex.shdr_sdk.service.model

data class StepSpeechContent(
    val isRead: String,
    val pointID: String,
    val pointName: String,
    val talkContent: String,
    val talkTTS: String? = null,
)
