/*
 * Holds three read-only strings and an integer roomId for sharing.
 */
package com.welremex.shdr_sdk.service.model

data class ShareRoomRequest (
  val busiNums: String,
  val recordType: String,
  val roomId: Int,
  val source: String
)
