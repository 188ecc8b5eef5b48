/*
 * Wraps the personsOnScreen list of Participants in one value.
 */
package com.welremex.shdr_sdk.service.model

import java.util.ArrayList

data class AICheck (
    val personsOnScreen: ArrayList<Participants>
)
