/*
 * Groups four read-only strings, such as recordNo and result, together.
 */
package com.welremex.shdr_sdk.service.model

data class SavePreResultRequest (
  val desc: String,
  val prtNo: String,
  val recordNo: String,
  val result: String
)
