/*
 * Lists the two payment gateways that a license key can reference.
 */
package com.alravia.common.licensing_model.model

enum class PaymentGateway {

    PAY_PRO_GLOBAL, TWO_CHECKOUT

}
