/*
 * Result pairing an integer type with one policy list item.
 */
package com.example.webview.bean

import com.welremex.shdr_sdk.service.model.PolicyListItem

class IntoShdrResultBean(val type: Int, val info: PolicyListItem)
