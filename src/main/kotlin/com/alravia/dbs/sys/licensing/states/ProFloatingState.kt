package com.alravia.dbs.sys.licensing.states

import java.time.Instant

/** A seat of the floating licence that the licence server leased until [leaseUntil]; a refresh renews it. */
data class ProFloatingState(val leaseUntil: Instant) : LicenseState
