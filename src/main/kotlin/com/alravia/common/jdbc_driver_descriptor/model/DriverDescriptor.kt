/*
 * Holds one descriptor record with five required fields, which the marshaller reads and writes as
 * JSON.
 */
package com.alravia.common.jdbc_driver_descriptor.model

import com.fasterxml.jackson.annotation.JsonFormat
import java.time.LocalDateTime

data class DriverDescriptor(
    val jsonVersion: String,
    val dbId: String,
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss.SSS", shape = JsonFormat.Shape.STRING)
    val publishedAt: LocalDateTime,
    val driverVersion: String,
    val driverSource: DriverSource
) {
    companion object {
        const val CURRENT_SERIALIZATION_VERSION = "1"
        const val FILENAME = "driver-descriptor.json"
    }
}
