/*
 * Stores and reads AI conversations through a QueryExecutor. Each method runs in one
 * getFromTransaction or doInTransaction block and gets its mapper interfaces from that block's
 * receiver. Lookups go through the external-entity link mapper, while title changes and deletes
 * use the conversation mapper.
 */
package com.alravia.common.ai

import com.alravia.common.ai.db.ConversationEntity
import com.alravia.common.ai.db.ConversationMapper
import com.alravia.common.ai.db.ExternalEntityConversationMapper
import com.alravia.common.ai.db.MessageMapper
import com.alravia.common.ai.db.infra.QueryExecutor
import java.util.UUID

class AiConversationRepository(
    private val queryExecutor: QueryExecutor
) {
    /**
     * Looks the conversation up through the external-entity link mapper, not the conversation
     * mapper; null when no conversation has the id.
     */
    fun getByConversationId(conversationId: UUID): ConversationEntity? {
        return queryExecutor.getFromTransaction {
            val externalEntityConversationMapper = getMapper(ExternalEntityConversationMapper::class.java)
            externalEntityConversationMapper.getByConversationId(conversationId)
        }
    }

    /**
     * Returns every conversation the link mapper finds for the external group id, in the order
     * that mapper's query gives.
     */
    fun listConversationSummaries(externalGroupId: String): List<ConversationEntity> {
        return queryExecutor.getFromTransaction {
            val externalEntityConversationMapper = getMapper(ExternalEntityConversationMapper::class.java)
            externalEntityConversationMapper.getByExternalGroupId(externalGroupId)
        }
    }

    /**
     * Changes only the title. The mapper's result is discarded, so an unknown id is not reported
     * to the caller.
     */
    fun updateConversationTitle(conversationId: UUID, newTitle: String) {
        queryExecutor.doInTransaction {
            val conversationMapper = getMapper(ConversationMapper::class.java)
            conversationMapper.updateTitle(conversationId, newTitle)
        }
    }

    /**
     * All three mapper calls share one doInTransaction block, so the link, the messages and the
     * conversation row are removed as a single unit of work under the executor.
     */
    fun deleteConversation(conversationId: UUID) {
        queryExecutor.doInTransaction {
            val conversationMapper = getMapper(ConversationMapper::class.java)
            val externalEntityConversationMapper = getMapper(ExternalEntityConversationMapper::class.java)
            val messageMapper = getMapper(MessageMapper::class.java)
            // Remove links and messages before the conversation row itself
            externalEntityConversationMapper.unlinkConversationFromExternalEntity(conversationId)
            messageMapper.deleteByConversationId(conversationId)
            conversationMapper.delete(conversationId)
        }
    }
}
