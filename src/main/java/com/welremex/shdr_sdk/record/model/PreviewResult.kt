/*
 * Holds the outcome of one step's preview check: pass/fail, an optional failure reason,
 * document-signature results and a selection flag. Equality and hashing use stepID alone.
 */
package com.welremex.shdr_sdk.record.model

import com.welremex.shdr_sdk.service.model.SignedDocs

data class PreviewResult(val stepID: String,
                         val stepName: String,
                         val timeStamp: Int,
                         val speechFinishTime: Int?,
                         val showPreviewResult: Boolean,
                         var isPass: Boolean,
                         var failReason: String? = null,//验证失败原因
                         var docSignResult: Boolean? = null,
                         var docSignNeed: Boolean? = null,//是否需要验证签名
                         var docSignFailReason: String? = null,
                         var docSignedList: ArrayList<SignedDocs>? = null,
                         var isSelect : Boolean = false,
                         var stepEndTime : Int = 0
) {
    /**
     * Two results for the same stepID are equal even when isPass or the signature fields differ,
     * so a HashSet keeps only the first result added per step.
     */
    override fun equals(other: Any?): Boolean {
        return other is PreviewResult && stepID == other.stepID
    }

    /**
     * Because only stepID is hashed, changing the var fields of a result already in a hash set
     * leaves it findable.
     */
    override fun hashCode(): Int {
        return stepID.hashCode();
    }
}
