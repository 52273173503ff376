/*
 * Registration methods whose names must exactly match the stored preference text for valueOf.
 */
package com.alravia.dbs.sys.licensing.settings

internal enum class RegistrationMethod { NONE, ACCOUNT, LICENSE_KEY, ON_PREMISE_FLS }
