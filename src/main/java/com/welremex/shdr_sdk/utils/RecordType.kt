/*
 * String codes for two record types: new contract and customer service.
 */
package com.welremex.shdr_sdk.utils

object RecordType {
    const val NEW_CONTRACT = "NB"
    const val CUSTOMER_SERVICE = "POS-PS"
}
