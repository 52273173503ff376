package com.alravia.common_ai.conversation

/**
 * The messages exchanged with an AI provider, in order; the whole list is sent with each question.
 */
open class AiConversation {
    open val messages: MutableList<AiMessage> = ArrayList()

    open fun addMessage(content: String, role: AiRole) {
        messages.add(AiMessage(role, content))
    }

    /** True while nobody has asked or answered anything: system messages don't count. */
    fun isEmpty(): Boolean = messages.none { it.role != AiRole.SYSTEM }

    /** The questions (as quotes) and answers as one markdown text, without the system messages. */
    val conversationText: String
        get() = messages.filter { it.role != AiRole.SYSTEM }.joinToString("\n\n") {
            if (it.role == AiRole.USER) "> " + it.content.replace("\n", "\n> ") else it.content
        }
}
