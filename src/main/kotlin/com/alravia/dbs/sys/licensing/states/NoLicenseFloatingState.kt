package com.alravia.dbs.sys.licensing.states

/** No seat of the floating licence, for [reason]. */
data class NoLicenseFloatingState(val reason: NoLicenseFloatingStateReason) : LicenseState
