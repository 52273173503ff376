/*
 * Models a license key variant that adds an integer quantity to the shared LicenseKey properties.
 * As a data class, its equality, hashCode and copy cover all twelve constructor properties,
 * quantity included.
 */
package com.alravia.common.licensing_model.model

import java.time.LocalDate
import java.time.LocalDateTime

/**
 * Implements the sealed LicenseKey interface, so this class must stay in that interface's module
 * and package.
 */
data class FloatingLicenseKey(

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

    val quantity: Int

): LicenseKey
