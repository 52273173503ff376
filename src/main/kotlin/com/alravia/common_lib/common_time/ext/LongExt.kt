package com.alravia.common_lib.common_time.ext

import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneOffset

/**
 * Epoch milliseconds as UTC wall time, e.g. 0 becomes 1970-01-01T00:00.
 */
fun Long.toLocalDateTimeAtUtc(): LocalDateTime =
    LocalDateTime.ofInstant(Instant.ofEpochMilli(this), ZoneOffset.UTC)
