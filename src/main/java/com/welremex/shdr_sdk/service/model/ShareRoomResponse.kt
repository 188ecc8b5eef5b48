/*
 * All fields are read-only except byteArray, which starts null and can be set after construction.
 */
package com.welremex.shdr_sdk.service.model

data class ShareRoomResponse (
  val hdImageUrl: String,
  val path: String,
  val userName: String,
  val webpageUrl: String,
  val withShareTicket: Boolean,
  val title: String,
  val desc: String,
  var byteArray: ByteArray? = null
)
