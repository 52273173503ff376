/*
 * Checks that settings saved by one RootProperty are read back by a new one on the same file. A
 * plain string reads back as written, a nullable string saved empty reads back as null, and a key
 * never saved reads as the empty string. A double saved as 3.0 with range 0.0 to 1.0 reads back as
 * 1.0.
 */
package com.alravia.dbs.config.model

import com.alravia.dbs.config.model.utils.nullable
import java.nio.file.Files
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull

class RootPropertyTest {

    /**
     * Each call builds a new root on the file, as the next run would.
     */
    private fun root(file: java.nio.file.Path) = RootProperty(RootPropertyTest::class.java, "Test", true).apply { setFile(file) }

    @Test
    fun `settings saved in a group's file are read back by the next run`() {
        val file = Files.createTempDirectory("settings").resolve("OpenAI.properties")
        val first = root(file)
        first.string("apiKey").setValue("sk-1")
        first.string("model").nullable().setValue("")
        first.double("temperature", 0.0, 1.0).setValue(3.0)
        first.save()

        val next = root(file)
        assertEquals("sk-1", next.string("apiKey").value())
        assertNull(next.string("model").nullable().value())
        assertEquals("", next.string("endpoint").value())
        assertEquals(1.0, next.double("temperature", 0.0, 1.0).value())
    }
}
