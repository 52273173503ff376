package com.alravia.common_ai.conversation.persistance

import com.alravia.common_ai.conversation.AiConversation
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

/**
 * The saved conversations: one file `<id>.json` each in the store folder ([setStorePath]). A new
 * conversation is written with its first message, so an empty one is never listed.
 */
object AiConversationRepository {
    private val ID_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH-mm-ss")
    private var storePath: Path = Paths.get(System.getProperty("user.home"), ".ai-conversations")

    fun setStorePath(path: Path) {
        storePath = path
    }

    /** The saved conversations, the newest first; their messages are read on load(). */
    val conversations: List<AiConversation>
        get() {
            if (!Files.isDirectory(storePath)) return emptyList()
            Files.list(storePath).use { files ->
                return files.map { it.fileName.toString() }.filter { it.endsWith(".json") }.sorted(Comparator.reverseOrder())
                    .map { PersistentAiConversation(it.removeSuffix(".json"), storePath.resolve(it), false) }.toList()
            }
        }

    /** A new conversation, named by the time it was made. */
    fun createConversation(): PersistentAiConversation {
        val time = LocalDateTime.now().format(ID_FORMAT)
        var id = time
        var n = 1
        while (Files.exists(storePath.resolve("$id.json"))) id = "$time (${++n})"
        return PersistentAiConversation(id, storePath.resolve("$id.json"), true)
    }

    fun deleteConversation(conversation: AiConversation?) {
        (conversation as? PersistentAiConversation)?.delete()
    }
}
