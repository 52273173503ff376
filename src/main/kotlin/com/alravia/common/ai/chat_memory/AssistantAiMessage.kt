/*
 * Assistant reply that records which AI provider produced it, alongside its text and UTC time.
 */
package com.alravia.common.ai.chat_memory

import com.alravia.common.ai.AiProviderType
import java.time.LocalDateTime

data class AssistantAiMessage(
    override val text: String,
    val providerType: AiProviderType,
    override val timestampUtc: LocalDateTime,
) : AiMessage
