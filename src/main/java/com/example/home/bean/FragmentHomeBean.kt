/*
 * Pairs a resource id with a function name, and data-class equality compares both.
 */
package com.example.home.bean

data class FragmentHomeBean(val resourceId: Int, val functionName: String)
