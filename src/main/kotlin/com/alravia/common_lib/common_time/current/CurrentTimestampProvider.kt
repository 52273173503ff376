package com.alravia.common_lib.common_time.current

/**
 * The current time as the AI chat library stamps its conversations and messages with it.
 */
fun interface CurrentTimestampProvider {
    fun currentEpochMillis(): Long
}
