/*
 * Checks two things. Installed logging turns an error call into a JSON event that carries the
 * exception's hash, the execution id and the build fields, writes that event to dbs.log, captures
 * printed lines as simple events and drops debug lines below the level. The exception hash depends
 * on the stack trace rather than the message. The first test lets install replace System.out and
 * System.err, and its finally block puts the real console back for the tests that follow.
 */
package com.alravia.common.logging

import com.alravia.common.logging.log4j2_plugins.exception_hash_resolver.ExceptionHashCalculator
import com.alravia.common.logging.log4j2_plugins.in_memory_appender.InMemoryAppender
import com.alravia.common.logging.logger.createLogger
import com.fasterxml.jackson.databind.ObjectMapper
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.readLines
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNotEquals
import kotlin.test.assertTrue

class LoggingSupportTest {

    /**
     * Throws and catches, so the exception carries a filled-in stack trace and a cause, like one
     * logged in the program.
     */
    private fun failure(): Exception =
        try {
            throw IllegalStateException("no connection", RuntimeException("refused"))
        } catch (e: Exception) {
            e
        }

    @Test
    fun `installed logging writes exceptions with their hash, build info and execution id`() {
        // log4j reads the log folder once a JVM: where a test before this one installed logging, it stays
        val logDir = System.getProperty("dbs_logDir")?.let { Path.of(it) } ?: Files.createTempDirectory("logs")
        // Kept because install sends standard output into logging, as the STDOUT event below
        // shows; the finally block restores both streams.
        val out = System.out
        val err = System.err
        try {
            LoggingSupport.install(logDir)
            val exception = failure()

            createLogger().error(exception) { "connect failed" }
            println("printed line")
            createLogger().debug { "below the level" }

            // The appender may hold events from earlier tests, so the event is picked by its text,
            // taking the last match.
            val json = ObjectMapper().readTree(InMemoryAppender.INSTANCE.jsonEvents.last { it.contains("connect failed") })
            assertEquals("connect failed", json["text"].asText())
            assertEquals("APPLICATION", json["blame"].asText())
            assertEquals(ExceptionHashCalculator.calculate(exception), json["exceptionHash"].asText())
            assertEquals(LoggingSupport.EXECUTION_ID, json["executionId"].asText())
            assertEquals("dev", json["commitHash"].asText())
            assertEquals("1970-01-01T00:00", json["buildTimestampUtc"].asText())

            val simple = InMemoryAppender.INSTANCE.simpleEvents.map { it.message }
            assertTrue(simple.any { it.contains("STDOUT - printed line") }, simple.toString())
            // The debug call is below the configured level, so it leaves no simple event.
            assertTrue(simple.none { it.contains("below the level") })
            // a viewer's list stays as it was handed out while logging goes on
            val shown = InMemoryAppender.INSTANCE.simpleEvents
            createLogger().error { "a later line" }
            assertTrue(shown.none { it.message.contains("a later line") })

            // The log file under the folder gets the same event, found by its hash and the
            // execution id on one line.
            val file = logDir.resolve("dbs.log").readLines()
            assertTrue(file.any { it.contains(json["exceptionHash"].asText()) && it.contains(LoggingSupport.EXECUTION_ID) })
        } finally {
            System.setOut(out)
            System.setErr(err)
        }
    }

    @Test
    fun `the exception hash follows the stack trace, not the message`() {
        // error() throws IllegalStateException with the given message; all three calls come from
        // the same map lambda, so their stack traces match and only the messages a, b and c
        // differ.
        fun thrown(message: String): Exception = try { error(message) } catch (e: Exception) { e }
        val (first, second, withCause) = listOf("a", "b", "c").map { thrown(it) }
        // withCause gets failure() as its cause, so its hash must count the cause's trace.
        withCause.initCause(failure())
        assertEquals(ExceptionHashCalculator.calculate(first), ExceptionHashCalculator.calculate(second))
        // failure() throws from another place with a cause of its own, so its trace differs from
        // first's.
        assertNotEquals(ExceptionHashCalculator.calculate(first), ExceptionHashCalculator.calculate(failure()))
        assertNotEquals(ExceptionHashCalculator.calculate(first), ExceptionHashCalculator.calculate(withCause))
    }
}
