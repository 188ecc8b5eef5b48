/*
 * Bundles an agent code, busiNums, a mutable participant list and recordType for creating a room.
 */
package com.welremex.shdr_sdk.service.model

data class CreateRoomRequest (
    val agentCode: String,
    val busiNums: String,
    val participants: ArrayList<MeetingParticipant>,
    val recordType: String
)
