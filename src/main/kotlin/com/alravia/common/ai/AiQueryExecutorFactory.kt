/*
 * Opens the QueryExecutor for the AI history database. It passes the file path, the classpath
 * migration location, and the package holding ConversationMapper as the only mapper package.
 */
package com.alravia.common.ai

import com.alravia.common.ai.db.ConversationMapper
import com.alravia.common.ai.db.infra.QueryExecutor
import com.alravia.common.ai.db.infra.QueryExecutorFactory
import java.nio.file.Path

object AiQueryExecutorFactory {
    fun create(conversationHistoryDbFilePath: Path): QueryExecutor {
        return QueryExecutorFactory.create(
            conversationHistoryDbFilePath,
            "classpath:db/migration/ai_history",
            listOf(ConversationMapper::class.java.getPackage().name),
        )
    }
}
