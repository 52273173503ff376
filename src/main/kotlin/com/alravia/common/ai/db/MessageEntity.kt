/*
 * A row of the message table, with factories that fix the role for each kind of message. The
 * system and user factories always set providerType to null. The assistant factory requires a
 * provider, so only assistant rows record which provider answered. The row's position is not a
 * field here, because MessageMapper.insert computes it in SQL.
 */
package com.alravia.common.ai.db

import com.alravia.common.ai.AiProviderType

import java.time.LocalDateTime
import java.util.UUID

data class MessageEntity(
    val id: UUID,
    val conversationId: UUID,

    val role: MessageRole,
    val text: String,
    val providerType: AiProviderType?,

    val createdAt: LocalDateTime
) {
    companion object {
        /**
         * The id and createdAt come from the caller; no factory generates them.
         */
        fun system(
            id: UUID,
            conversationId: UUID,
            text: String,
            createdAt: LocalDateTime
        ) = MessageEntity(
            id = id,
            conversationId = conversationId,
            role = MessageRole.SYSTEM,
            text = text,
            providerType = null,
            createdAt = createdAt
        )

        fun user(
            id: UUID,
            conversationId: UUID,
            text: String,
            createdAt: LocalDateTime
        ) = MessageEntity(
            id = id,
            conversationId = conversationId,
            role = MessageRole.USER,
            text = text,
            providerType = null,
            createdAt = createdAt
        )

        /**
         * providerType is non-null here, unlike the nullable constructor field.
         */
        fun assistant(
            id: UUID,
            conversationId: UUID,
            text: String,
            providerType: AiProviderType,
            createdAt: LocalDateTime
        ) = MessageEntity(
            id = id,
            conversationId = conversationId,
            role = MessageRole.ASSISTANT,
            text = text,
            providerType = providerType,
            createdAt = createdAt
        )
    }
}
