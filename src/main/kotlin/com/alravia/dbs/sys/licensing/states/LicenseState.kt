package com.alravia.dbs.sys.licensing.states

/**
 * What the program's licence allows now. The floating states follow the licence server's answers to
 * the refresh (see [com.alravia.dbs.sys.licensing.LicensingDi]).
 */
sealed interface LicenseState
