/*
 * Creates and resumes AI chat sessions whose conversations are stored in the database.
 * startNewSession builds a conversation holding one system message. In one transaction it saves
 * the conversation row, its message rows and a link to the external group, then wraps the
 * conversation in an AiChatSession. continueSession loads the stored messages, rebuilds each as
 * the in-memory type for its role and hands the rebuilt conversation to the overload that builds
 * the session. Every session gets this service's chat client and provider type.
 */
package com.alravia.common.ai

import com.alravia.common.ai.chat_memory.AiConversation
import com.alravia.common.ai.chat_memory.AiMessage
import com.alravia.common.ai.chat_memory.AssistantAiMessage
import com.alravia.common.ai.chat_memory.SystemAiMessage
import com.alravia.common.ai.chat_memory.UserAiMessage
import com.alravia.common.ai.db.ConversationEntity
import com.alravia.common.ai.db.ConversationMapper
import com.alravia.common.ai.db.ExternalEntityConversationMapper
import com.alravia.common.ai.db.MessageEntity
import com.alravia.common.ai.db.MessageMapper
import com.alravia.common.ai.db.MessageRole
import com.alravia.common.ai.db.infra.QueryExecutor
import com.alravia.common_lib.common_time.current.CurrentTimestampProvider
import com.alravia.common_lib.common_time.ext.toLocalDateTimeAtUtc
import org.springframework.ai.chat.client.ChatClient
import java.util.UUID

class AiChatService(private val chatClient:ChatClient,
                    private val providerType: AiProviderType,
                    private val queryExecutor: QueryExecutor,
                    private val currentTimestampProvider: CurrentTimestampProvider,
) {

    fun startNewSession(externalGroupId:String, systemMessageText:String): AiChatSession {
        val conversationId = UUID.randomUUID()
        // This placeholder stays until the session's first send, which asks the model for a title
        // and replaces it.
        val conversationTitle = "Untitled conversation"

        val conversationMessages = listOf(
            SystemAiMessage(systemMessageText,currentTimestampProvider.currentEpochMillis().toLocalDateTimeAtUtc()),
        )
        // The in-memory conversation is built before the transaction because the link step below
        // reads its conversationId.
        val aiConversation = AiConversation(queryExecutor,currentTimestampProvider, conversationId, conversationTitle, conversationMessages)

        // Save conversation to DB
        queryExecutor.doInTransaction {
            val conversationMapper = getMapper(ConversationMapper::class.java)
            val messageMapper = getMapper(MessageMapper::class.java)
            val externalEntityConversationMapper = getMapper(ExternalEntityConversationMapper::class.java)
            conversationMapper.insert(
                ConversationEntity(conversationId, conversationTitle, currentTimestampProvider.currentEpochMillis().toLocalDateTimeAtUtc())
            )
            // At this point the list holds only the system message, so one message row is
            // inserted, with a fresh random id.
            for (message in conversationMessages) {
                messageMapper.insert(MessageEntity.system(UUID.randomUUID(), conversationId, message.text, message.timestampUtc))
            }
            externalEntityConversationMapper.linkConversationToExternalEntity(aiConversation.conversationId, externalGroupId)
        }

        return AiChatSession(chatClient,providerType,  aiConversation)
    }

    fun continueSession(conversationEntity: ConversationEntity): AiChatSession {
        val messages = queryExecutor.getFromTransaction {
            val messageMapper = getMapper(MessageMapper::class.java)
            messageMapper.getMessagesByConversationId(conversationEntity.id)
        }
        // The mapping keeps the order the mapper returns, and the session later sends messages to
        // the model in that order.
        val conversationMessages: List<AiMessage> = messages.map {
            when (it.role) {
                MessageRole.SYSTEM -> SystemAiMessage(it.text, it.createdAt)
                MessageRole.USER -> UserAiMessage(it.text, it.createdAt)
                // Assistant rows must carry a provider type. A null one throws here and stops the
                // whole conversation from loading.
                MessageRole.ASSISTANT -> AssistantAiMessage(it.text, it.providerType!!, it.createdAt)
            }
        }
        val aiConversation = AiConversation(queryExecutor, currentTimestampProvider, conversationEntity.id, conversationEntity.title, conversationMessages)
        return continueSession(aiConversation)
    }

    /**
     * This overload does no database access and uses the conversation exactly as given.
     */
    fun continueSession(aiConversation: AiConversation): AiChatSession {
        return AiChatSession(chatClient, providerType, aiConversation)
    }

}
