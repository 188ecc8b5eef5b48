/*
 * Pairs a requestId string with a VerifyAgent person, both read-only.
 */
package com.welremex.shdr_sdk.service.model

data class SendSMSRequest (
  val requestId: String,
  val person: VerifyAgent,
)
