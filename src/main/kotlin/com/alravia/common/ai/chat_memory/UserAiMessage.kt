/*
 * A plain AiMessage value holding its text and a zone-less LocalDateTime timestamp.
 */
package com.alravia.common.ai.chat_memory

import java.time.LocalDateTime

data class UserAiMessage(override val text: String, override val timestampUtc: LocalDateTime) : AiMessage
