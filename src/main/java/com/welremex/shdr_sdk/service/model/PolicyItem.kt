/*
 * Plain immutable record of a policy task's type, business numbers, agent details, and applicant
 * name, with gender stored as an integer.
 */
package com.welremex.shdr_sdk.service.model

data class PolicyItem(val recordType: String,
                      val busiNums: String,
                      val agentCode: String,
                      val agentName: String,
                      val agentOrgCode: String,
                      val appntName: String,
                      val appntGender: Int)
