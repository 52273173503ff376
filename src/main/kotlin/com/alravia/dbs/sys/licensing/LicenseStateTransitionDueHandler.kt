package com.alravia.dbs.sys.licensing

import com.alravia.dbs.sys.licensing.states.LicenseState
import com.alravia.dbs.sys.licensing.states.NoLicenseFloatingState
import com.alravia.dbs.sys.licensing.states.NoLicenseFloatingStateReason
import com.alravia.dbs.sys.licensing.states.ProFloatingState
import java.time.Instant

/**
 * Moves the licence state on when its time has come: a leased seat whose lease ran out without a
 * renewal (the licence server was not reached) is no licence any more.
 */
class LicenseStateTransitionDueHandler(
    private val getState: () -> LicenseState,
    private val setState: (LicenseState) -> Unit,
) {
    fun handleDueTransitions() {
        val state = getState()
        if (state is ProFloatingState && !Instant.now().isBefore(state.leaseUntil)) {
            setState(NoLicenseFloatingState(NoLicenseFloatingStateReason.LICENSE_SERVER_DOWN))
        }
    }
}
