package com.alravia.dbs.sys.licensing

import com.alravia.dbs.sys.Keys
import com.alravia.dbs.sys.installLogging
import com.alravia.dbs.sys.startFx
import com.alravia.dbs.sys.licensing.states.NoLicenseFloatingState
import com.alravia.dbs.sys.licensing.states.NoLicenseFloatingStateReason.LICENSE_SERVER_DOWN
import com.alravia.dbs.sys.licensing.states.NoLicenseFloatingStateReason.NO_LICENSE_AVAILABLE
import com.alravia.dbs.sys.licensing.states.NoLicenseFloatingStateReason.UNREGISTERED
import com.alravia.dbs.sys.licensing.states.ProFloatingState
import com.alravia.dbs.sys.licensing.states.isFloatingState
import com.alravia.dbs.sys.licensing.timer_tasks.LicenseRefreshTimerTask
import com.alravia.dbs.sys.licensing.timer_tasks.LicensingTransitionDueHandlerTimerTask
import java.time.Instant
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlin.test.fail
import licenseserver.LicenseServer

/** The licence server is its stand-in of stubs/, which refuses every seat. */
class LicensingTest {

    /**
     * A new server for each test, closed in stop.
     */
    private val server = LicenseServer()

    @BeforeTest
    fun start() {
        installLogging()
        startFx()
        Keys.registrationMethod().set("LICENSE_KEY")
        Keys.licenseKey().set("a key the server does not know")
        Keys.serverHost().set(server.host())
        Keys.serverPort().set(server.port().toString())
        LicensingDi.state = NoLicenseFloatingState(LICENSE_SERVER_DOWN)
    }

    @AfterTest
    fun stop() {
        server.close()
        // Setting the keys to null clears them, so later tests do not inherit this server's
        // address or licence key.
        listOf(Keys.registrationMethod(), Keys.licenseKey(), Keys.serverHost(), Keys.serverPort()).forEach { it.set(null) }
    }

    @Test
    fun `the refresh timer asks the licence server, which refuses, and no seat is held`() {
        // The timer task gets a factory for the refresh task; the refusal shows up in the state
        // later, so the state is polled for up to 20 seconds.
        LicenseRefreshTimerTask { LicensingDi.createLicenseRefreshTask() }.run()
        val end = System.currentTimeMillis() + 20_000
        while (LicensingDi.state != NoLicenseFloatingState(NO_LICENSE_AVAILABLE)) {
            if (System.currentTimeMillis() > end) fail("still ${LicensingDi.state}")
            Thread.sleep(20)
        }
        assertTrue(LicensingDi.state.isFloatingState())
    }

    @Test
    fun `an unreachable server, no registration and a lease run out leave no seat`() {
        // Closed first, so the refresh finds no server and the state is server down.
        server.close()
        LicensingDi.createLicenseRefreshTask().run()
        assertEquals(NoLicenseFloatingState(LICENSE_SERVER_DOWN), LicensingDi.state)

        // With registration method NONE the next refresh ends in UNREGISTERED.
        Keys.registrationMethod().set("NONE")
        LicensingDi.createLicenseRefreshTask().run()
        assertEquals(NoLicenseFloatingState(UNREGISTERED), LicensingDi.state)

        val dueCheck = LicensingTransitionDueHandlerTimerTask(LicensingDi.transitionDueHandler)
        // A lease ending in 600 seconds is not yet due, so the check leaves the state unchanged.
        val leased = ProFloatingState(Instant.now().plusSeconds(600))
        LicensingDi.state = leased
        dueCheck.run()
        assertEquals(leased, LicensingDi.state)
        // A lease that ended one second ago is due, and the check falls back to server down.
        LicensingDi.state = ProFloatingState(Instant.now().minusSeconds(1))
        dueCheck.run()
        assertEquals(NoLicenseFloatingState(LICENSE_SERVER_DOWN), LicensingDi.state)
    }
}
