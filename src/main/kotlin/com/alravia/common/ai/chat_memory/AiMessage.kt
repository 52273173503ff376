/*
 * Common shape of chat messages: text plus a UTC timestamp, sealed so implementations stay in this
 * package.
 */
package com.alravia.common.ai.chat_memory

import java.time.LocalDateTime

sealed interface AiMessage {
    val text: String
    val timestampUtc: LocalDateTime
}
