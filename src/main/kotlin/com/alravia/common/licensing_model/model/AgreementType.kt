/*
 * Enumerates the three agreement kinds that a license key can carry.
 */
package com.alravia.common.licensing_model.model

enum class AgreementType {

    COMMERCIAL, PERSONAL, EDUCATIONAL;

}
