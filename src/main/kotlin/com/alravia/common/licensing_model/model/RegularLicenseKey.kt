/*
 * Models a license key variant that adds an integer seat number to the shared LicenseKey
 * properties. Data-class equality compares all twelve properties, so two keys that differ only in
 * seatNumber are unequal.
 */
package com.alravia.common.licensing_model.model

import java.time.LocalDate
import java.time.LocalDateTime

/**
 * Declares the same LicenseKey overrides as FloatingLicenseKey and differs only in having
 * seatNumber where that class has quantity.
 */
data class RegularLicenseKey(

    override val id: String,

    override val validUntilDate: LocalDate,

    override val isAutoRenewal: Boolean?,

    override val isPerpetual: Boolean,

    override val isManual: Boolean,

    override val agreementType: AgreementType,

    override val customerEmail: String,

    override val gateway: PaymentGateway,

    override val orderId: String,

    override val subscriptionId: String,

    override val issuedAtUtc: LocalDateTime,

    val seatNumber: Int

) : LicenseKey
