package com.alravia.common_ai.conversation.persistance

import com.alravia.common_ai.conversation.AiConversation
import com.alravia.common_ai.conversation.AiMessage
import com.alravia.common_ai.conversation.AiRole
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import java.nio.file.Files
import java.nio.file.Path

/**
 * A conversation kept in its own file of the repository's store; each added message is written at once.
 * A conversation listed from the store reads its messages on [load], or when they are first asked for.
 */
class PersistentAiConversation internal constructor(val id: String, private val file: Path, private var loaded: Boolean) :
    AiConversation() {

    private val stored = ArrayList<AiMessage>()

    override val messages: MutableList<AiMessage>
        get() {
            load()
            return stored
        }

    fun load() {
        if (!loaded && Files.isRegularFile(file)) {
            stored.addAll(Json.decodeFromString(SERIALIZER, Files.readString(file)))
        }
        loaded = true
    }

    override fun addMessage(content: String, role: AiRole) {
        super.addMessage(content, role)
        Files.createDirectories(file.parent)
        Files.writeString(file, Json.encodeToString(SERIALIZER, messages))
    }

    internal fun delete() = Files.deleteIfExists(file)

    override fun toString() = id

    private companion object {
        val SERIALIZER = ListSerializer(AiMessage.serializer())
    }
}
