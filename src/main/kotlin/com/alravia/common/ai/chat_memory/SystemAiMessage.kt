/*
 * System-role message holding only its text and the UTC time it was added.
 */
package com.alravia.common.ai.chat_memory

import java.time.LocalDateTime

data class SystemAiMessage(
    override val text: String,
    override val timestampUtc: LocalDateTime,
) : AiMessage
