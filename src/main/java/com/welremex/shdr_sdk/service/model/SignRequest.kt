/*
 * Bundles the inputs of one signing request, and equality compares all five fields, including both
 * lists.
 */
package com.welremex.shdr_sdk.service.model

data class SignRequest(
    val docCategory: String,        //문서 분류					
    val docNums: ArrayList<String>, //원본문서번호 
    val policy: PolicyItem,         //정책
    val signers: ArrayList<SignerEntity>,       //서명자
    val recordingNo: String
)
