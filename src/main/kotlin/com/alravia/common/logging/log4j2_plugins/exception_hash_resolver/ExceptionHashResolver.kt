package com.alravia.common.logging.log4j2_plugins.exception_hash_resolver

import org.apache.logging.log4j.core.LogEvent
import org.apache.logging.log4j.layout.template.json.resolver.EventResolver
import org.apache.logging.log4j.layout.template.json.util.JsonWriter

/**
 * Resolves the stack trace hash of an exception associated with a log event.
 *
 * The hash is calculated based on the stack trace of the thrown exception.
 */
class ExceptionHashResolver : EventResolver {

    /**
     * Checks whether the log event contains a thrown exception that can be hashed.
     */
    override fun isResolvable(logEvent: LogEvent): Boolean {
        // Null is only written by resolve when this check was skipped.
        return logEvent.thrown != null
    }

    /**
     * Writes the stack trace hash of the thrown exception to the provided [jsonWriter].
     * If there is no thrown exception, writes a null value instead.
     */
    override fun resolve(event: LogEvent, jsonWriter: JsonWriter) {
        val thrown = event.thrown
        if (thrown == null) {
            jsonWriter.writeNull()
            return
        }
        // Calculated on every resolved event with no caching.
        val hashValue = ExceptionHashCalculator.calculate(thrown)
        jsonWriter.writeString(hashValue)
    }
}
