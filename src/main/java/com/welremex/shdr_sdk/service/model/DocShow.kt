/*
 * Pairs a category with document numbers, a needSign flag and a signer list that may be null.
 */
package com.welremex.shdr_sdk.service.model

data class DocShow(
        val docCategory: String,
        val docNums: ArrayList<String>,
        val needSign: Boolean,
        val signers:ArrayList<SignerEntity>?)
