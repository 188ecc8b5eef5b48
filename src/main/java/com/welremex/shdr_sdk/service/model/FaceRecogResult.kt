/*
 * Holds a Person, faceFound flag, FaceRect and string score and description; faceRect is
 * non-nullable, so it needs a value even when faceFound is false.
 */
package com.welremex.shdr_sdk.service.model

data class FaceRecogResult(
        val person: Person,
        val faceFound: Boolean,
        val faceRect: FaceRect,
        val faceScore: String,
        val resultDesc: String)
