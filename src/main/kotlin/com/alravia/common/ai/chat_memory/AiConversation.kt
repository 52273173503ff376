/*
 * Keeps one conversation's title and message list in memory and writes each change through to the
 * database. Each mutator takes a single lock, updates memory, then runs a transaction through the
 * query executor before releasing the lock. This keeps memory and database changes in the same
 * order as the calls. Readers take the same lock and receive copies. Messages passed to the
 * constructor are only loaded into memory and are not inserted again.
 */
package com.alravia.common.ai.chat_memory

import com.alravia.common.ai.AiProviderType
import com.alravia.common.ai.db.ConversationMapper
import com.alravia.common.ai.db.MessageEntity
import com.alravia.common.ai.db.MessageMapper
import com.alravia.common.ai.db.infra.QueryExecutor
import com.alravia.common_lib.common_time.current.CurrentTimestampProvider
import com.alravia.common_lib.common_time.ext.toLocalDateTimeAtUtc
import java.util.UUID

class AiConversation(
    private val queryExecutor: QueryExecutor,
    private val currentTimestampProvider: CurrentTimestampProvider,
    val conversationId: UUID,
    initialTitle: String,
    initialMessages: List<AiMessage>,
) {

    /**
     * Guards both _title and _messages; every read and write of either goes through it.
     */
    private val lock = Any()
    private var _title: String = initialTitle
    private val _messages = mutableListOf<AiMessage>()

    init {
        synchronized(lock) {
            _messages.addAll(initialMessages)
        }
    }

    val title: String
        get() = synchronized(lock) { _title }

    val messages: List<AiMessage>
        get() = synchronized(lock) { _messages.toList() }

    fun hasNonSystemMessages(): Boolean =
        messages.any { it !is SystemAiMessage }

    fun setTitle(newTitle: String) = synchronized(lock) {
        _title = newTitle
        // The update runs while the lock is held, so concurrent title changes reach the database
        // in memory order.
        queryExecutor.getFromTransaction<Unit> {
            val mapper = getMapper(ConversationMapper::class.java)
            mapper.updateTitle(conversationId, newTitle)
        }
    }

    fun addSystemMessage(text: String) = synchronized(lock) {
        // Provider epoch millis converted to UTC wall-clock time, which becomes the message's
        // timestampUtc.
        val now = currentTimestampProvider
            .currentEpochMillis()
            .toLocalDateTimeAtUtc()

        val msg = SystemAiMessage(text, now)
        _messages.add(msg)
        insertMessage(msg)
    }

    fun addUserMessage(text: String) = synchronized(lock) {
        val now = currentTimestampProvider
            .currentEpochMillis()
            .toLocalDateTimeAtUtc()

        val msg = UserAiMessage(text, now)
        _messages.add(msg)
        insertMessage(msg)
    }

    fun addAssistantMessage(
        text: String,
        providerType: AiProviderType
    ) = synchronized(lock) {
        val now = currentTimestampProvider
            .currentEpochMillis()
            .toLocalDateTimeAtUtc()

        val msg = AssistantAiMessage(text, providerType, now)
        _messages.add(msg)
        insertMessage(msg)
    }

    private fun insertMessage(message: AiMessage) {
        // Each stored row gets a fresh random id, because the message object carries none.
        val id = UUID.randomUUID()

        // No else branch is needed because AiMessage is sealed, so adding a message type makes
        // this when fail to compile until it gets a case.
        val entity = when (message) {
            is SystemAiMessage ->
                MessageEntity.system(id, conversationId, message.text, message.timestampUtc)

            is UserAiMessage ->
                MessageEntity.user(id, conversationId, message.text, message.timestampUtc)

            is AssistantAiMessage ->
                MessageEntity.assistant(id, conversationId, message.text, message.providerType, message.timestampUtc)
        }

        // Reached only from the add methods, which already hold the lock.
        queryExecutor.getFromTransaction<Unit> {
            val mapper = getMapper(MessageMapper::class.java)
            mapper.insert(entity)
        }
    }
}
