/*
 * Four causes recorded when a floating state holds no license.
 */
package com.alravia.dbs.sys.licensing.states

public enum class NoLicenseFloatingStateReason {
    LICENSE_SERVER_DOWN,
    NO_LICENSE_AVAILABLE,
    UNREGISTERED,
    APP_CLOSED;
}
