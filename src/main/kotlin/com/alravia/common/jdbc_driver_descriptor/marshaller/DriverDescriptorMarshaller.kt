/*
 * Converts descriptors to and from JSON through one shared Jackson mapper. Writing yields a single
 * line per descriptor, and reading turns that text back into a DriverDescriptor.
 */
package com.alravia.common.jdbc_driver_descriptor.marshaller

import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.SerializationFeature
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.fasterxml.jackson.module.kotlin.registerKotlinModule
import com.alravia.common.jdbc_driver_descriptor.model.DriverDescriptor
import kotlin.math.min

object DriverDescriptorMarshaller {

    /**
     * Output has no indentation, so each descriptor fits on one line. LocalDateTime is written as
     * text rather than as numbers, and unknown JSON properties are ignored when reading, so input
     * with extra fields still parses.
     */
    private val objectMapper: ObjectMapper = jacksonObjectMapper()
        .registerKotlinModule()
        .registerModule(JavaTimeModule())
        .disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS)
        .disable(SerializationFeature.INDENT_OUTPUT)
        .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)

    @JvmStatic
    fun serializeToASingleLine(descriptor: DriverDescriptor): String {
        return objectMapper.writeValueAsString(descriptor)
    }

    fun parse(serializedDescriptor: String): DriverDescriptor {
        return try {
            objectMapper.readValue(serializedDescriptor, DRIVER_DESCRIPTOR_TYPE_REF)
        } catch (e: Exception) {
            // only the first 10000 characters of the input go into the error message
            val abbreviatedSerializedDescriptor = serializedDescriptor.substring(0, min(10000, serializedDescriptor.length))
            // Any exception raised while reading becomes a RuntimeException that carries the
            // shortened input and the original cause.
            throw RuntimeException("failed to parse descriptor [$abbreviatedSerializedDescriptor]", e)
        }
    }

    private val DRIVER_DESCRIPTOR_TYPE_REF = object : TypeReference<DriverDescriptor>() {}

}
