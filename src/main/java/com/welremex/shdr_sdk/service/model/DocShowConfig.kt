/*
 * Holds an on flag alongside a SingleSignConfig kept under the name signOnShow.
 */
package com.welremex.shdr_sdk.service.model

data class DocShowConfig(
        val on:Boolean,
        val signOnShow:SingleSignConfig)
