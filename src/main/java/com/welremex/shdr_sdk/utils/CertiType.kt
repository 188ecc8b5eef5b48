/*
 * Integer codes for certificate types. The values are not contiguous: 14 and 15 are skipped, then
 * they jump to 61 and 909, so code must not treat them as a range or as array indices.
 */
package com.welremex.shdr_sdk.utils

/**
 * 证件类型
 */
object CertiType {
    const val Empty = 0
    const val Identity = 1
    const val Military = 2
    const val Passport = 3
    const val Birth = 4
    const val AbnormalIdentity = 5
    const val HKMTWPassport = 6
    const val Soldier = 7
    const val Police = 8
    const val Other = 9
    const val DrivingLicense = 10
    const val StudentIDCard = 11
    const val FamilyCard = 12
    const val employeeCard = 13
    const val HKMTWResidencePermit = 16
    const val ForeignerResidence = 61
    const val AgentQualificationCertificate = 909
}
