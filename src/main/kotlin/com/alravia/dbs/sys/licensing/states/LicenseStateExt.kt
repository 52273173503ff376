/*
 * True only for ProFloatingState or NoLicenseFloatingState instances, including their subclasses.
 */
package com.alravia.dbs.sys.licensing.states

public fun LicenseState.isFloatingState(): Boolean {
    return this is ProFloatingState || this is NoLicenseFloatingState
}
