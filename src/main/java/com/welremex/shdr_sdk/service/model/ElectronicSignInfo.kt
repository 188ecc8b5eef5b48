/*
 * Carries four required String fields and an Int appntGender, all immutable once built.
 */
package com.welremex.shdr_sdk.service.model

data class ElectronicSignInfo(
        val stepIndex: String,
        val busiNums: String,
        val recordType: String,
        val appntName: String,
        val appntGender: Int)
