/*
 * Wraps a single read-only time value, stored as a String.
 */
package com.welremex.shdr_sdk.service.model

data class ServerTime (
  val time: String
)
