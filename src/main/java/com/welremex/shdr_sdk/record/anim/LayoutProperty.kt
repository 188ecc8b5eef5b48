/*
 * Holds a width and a height as one immutable value.
 */
package com.welremex.shdr_sdk.record.anim

data class LayoutProperty(val width: Int, val height: Int)
