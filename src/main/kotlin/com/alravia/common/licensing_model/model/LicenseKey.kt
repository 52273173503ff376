/*
 * Declares the properties that every license key exposes. Being sealed, it allows implementations
 * only in its own module and package.
 */
package com.alravia.common.licensing_model.model

import java.time.LocalDate
import java.time.LocalDateTime

sealed interface LicenseKey {

    val id: String

    val validUntilDate: LocalDate

    /**
     * This is the only nullable property, so callers must handle a missing value.
     */
    val isAutoRenewal: Boolean?

    val isPerpetual: Boolean

    val isManual: Boolean

    val agreementType: AgreementType

    val customerEmail: String

    val gateway: PaymentGateway

    val orderId: String

    val subscriptionId: String

    val issuedAtUtc: LocalDateTime
}
