/*
 * An immutable row of the conversation table, holding its id, title and creation time.
 */
package com.alravia.common.ai.db

import java.time.LocalDateTime
import java.util.UUID

data class ConversationEntity(
    val id: UUID,
    val title: String,
    val createdAt: LocalDateTime
)
