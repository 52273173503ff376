package com.alravia.common_ai.conversation

import kotlinx.serialization.Serializable

/**
 * One message of a conversation: who wrote it and its text (markdown).
 */
@Serializable
data class AiMessage(val role: AiRole, val content: String)
