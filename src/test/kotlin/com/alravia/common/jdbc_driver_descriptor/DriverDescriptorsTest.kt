/*
 * Round-trips driver descriptors through the JSON Lines writer and the marshaller. Each descriptor
 * becomes one line, and parsing a line gives an equal descriptor. Unknown fields are skipped, and
 * a broken line fails with its text in the message.
 */
package com.alravia.common.jdbc_driver_descriptor

import com.alravia.common.jdbc_driver_descriptor.marshaller.DriverDescriptorMarshaller
import com.alravia.common.jdbc_driver_descriptor.model.DriverDescriptor
import com.alravia.common.jdbc_driver_descriptor.model.DriverSource
import com.alravia.common.jdbc_driver_descriptor.writer.DriverDescriptorsJsonlWriter
import java.nio.file.Files
import java.time.LocalDateTime
import kotlin.io.path.readLines
import kotlin.io.path.readText
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertTrue

class DriverDescriptorsTest {

    /**
     * The fraction tests the timestamp format: 123,000,000 ns must be written as .123, three
     * digits of milliseconds.
     */
    private val postgres = DriverDescriptor("1", "PostgreSQL", LocalDateTime.of(2024, 5, 1, 10, 30, 15, 123_000_000), "42.7.4", DriverSource.MAVEN)
    private val sqlite = DriverDescriptor("1", "Sqlite", LocalDateTime.of(2023, 1, 2, 3, 4, 5), "3.45.0", DriverSource.MANUAL)

    @Test
    fun `descriptors written as JSON lines read back equal`() {
        // The sub/dir parents do not exist yet, so the writer must create them.
        val file = Files.createTempDirectory("descriptors").resolve("sub/dir/drivers.jsonl")

        DriverDescriptorsJsonlWriter.writeInJsonLinesFormat(file, listOf(postgres, sqlite))

        val lines = file.readLines()
        assertEquals(2, lines.size)
        // The last line ends with a newline too.
        assertTrue(file.readText().endsWith("\n"))
        assertTrue(lines[0].contains("\"publishedAt\":\"2024-05-01 10:30:15.123\""), lines[0])
        assertEquals(listOf(postgres, sqlite), lines.map { DriverDescriptorMarshaller.parse(it) })
    }

    @Test
    fun `unknown fields are ignored and a broken line fails with its text`() {
        // Inserts an extra field by rewriting the opening brace.
        val line = DriverDescriptorMarshaller.serializeToASingleLine(sqlite).replace("{", "{\"extra\":1,")
        assertEquals(sqlite, DriverDescriptorMarshaller.parse(line))

        val error = assertFailsWith<RuntimeException> { DriverDescriptorMarshaller.parse("{\"dbId\":") }
        assertTrue(error.message!!.contains("{\"dbId\":"))
    }
}
