/*
 * Sorts policy items by a timestamp. The timestamp comes from posDateTime when isCustomerService()
 * is true and from policyDateTime otherwise, converted by DateUtils.date2Timestamp.
 */
package com.welremex.shdr_sdk.detail

import com.welremex.shdr_sdk.service.model.PolicyListItem
import com.welremex.shdr_sdk.utils.DateUtils
import kotlin.comparisons.compareValues

/**
 * Orders policies newest first.
 */
class PolicyTimestampComparator : Comparator<PolicyListItem> {

    override fun compare(o1: PolicyListItem, o2: PolicyListItem): Int {
        // o2's value is passed first, which reverses the natural order so the larger timestamp
        // sorts first.
        return compareValues(
            if (o2.isCustomerService()) {
                DateUtils.date2Timestamp(o2.posDateTime)
            } else {
                DateUtils.date2Timestamp(o2.policyDateTime)
            },
            if (o1.isCustomerService()) {
                DateUtils.date2Timestamp(o1.posDateTime)
            } else {
                DateUtils.date2Timestamp(o1.policyDateTime)
            }
        )
    }
}
