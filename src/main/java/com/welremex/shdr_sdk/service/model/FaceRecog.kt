/*
 * Wraps a mutable ArrayList of Participants; data class equality compares the lists element by
 * element.
 */
package com.welremex.shdr_sdk.service.model

data class FaceRecog(
        val persons: ArrayList<Participants>)
