/*
 * Holds six read-only boolean flags plus a list of scene strings.
 */
package com.welremex.shdr_sdk.service.model

import java.util.ArrayList

data class RtcConfig (
  val on: Boolean,
  val agent: Boolean,
  val holder: Boolean,
  val insured: Boolean,
  val guardian: Boolean,
  val holderguardian: Boolean,
  val scenes: ArrayList<String>
)
