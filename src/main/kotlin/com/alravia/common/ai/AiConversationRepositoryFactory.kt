/*
 * Builds an AiConversationRepository over a QueryExecutor opened on the given conversation-history
 * database file.
 */
package com.alravia.common.ai

import java.nio.file.Path

object AiConversationRepositoryFactory {
    fun create(conversationHistoryDbFilePath: Path): AiConversationRepository {
        val queryExecutor = AiQueryExecutorFactory.create(conversationHistoryDbFilePath)
        return AiConversationRepository(queryExecutor)
    }
}
