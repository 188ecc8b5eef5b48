/*
 * Holds a replaceable list of risk names, each paired with an expected policy title.
 */
package com.welremex.shdr_sdk.service.model

import java.util.ArrayList

data class TitleRecog(
    var policyTitles: ArrayList<TitleRecogItem>
)
