/*
 * Holds one stored event: its epoch-millisecond time, level and message text.
 */
package com.alravia.common.logging.log4j2_plugins.in_memory_appender

import org.apache.logging.log4j.Level

data class SimpleLogEvent(

    val epochMillis: Long,
    val level: Level,
    val message: String
)
