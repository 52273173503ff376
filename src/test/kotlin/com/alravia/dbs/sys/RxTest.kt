/*
 * Checks Rx on the small Owner class. An action's text comes from a resource beside the owner's
 * class, and attachAll, which has none, shows its method name. One flag registered by name drives
 * both enabledBy and selected. ask runs only while the flag is true and clears it, and
 * refreshActions picks up the flag's new value.
 */
package com.alravia.dbs.sys

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class RxTest {

    class Owner {
        var idle = true
        var asked = 0

        @Action(enabledBy = "flagIdle")
        fun ask() {
            asked++
            idle = false
        }

        @Action(selected = "flagIdle")
        fun attachAll() {
        }
    }

    @Test
    fun `an action takes its text beside the owner's class and runs only while its flag is true`() {
        val owner = Owner()
        val rx = Rx(Owner::class, owner)
        rx.addFlag("flagIdle") { owner.idle }
        val ask = rx.action("ask")
        assertEquals("Ask the assistant", ask.text)
        assertEquals("attachAll", rx.action("attachAll").text)
        assertTrue(ask.enabled.get() && rx.action("attachAll").selected.get())

        ask.run()
        assertEquals(1, owner.asked)
        assertFalse(ask.enabled.get() || rx.action("attachAll").selected.get())
        // The flag is now false, so this run does nothing and asked stays 1.
        ask.run()
        assertEquals(1, owner.asked)

        owner.idle = true
        // refreshActions re-reads the flag after idle changes, enabling ask again.
        rx.refreshActions()
        assertTrue(ask.enabled.get())
    }
}
