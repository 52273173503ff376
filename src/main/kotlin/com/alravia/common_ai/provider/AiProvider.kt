package com.alravia.common_ai.provider

import com.alravia.common_ai.conversation.AiConversation

/**
 * One AI provider: asks it with a conversation, the answer streamed piece by piece, and lists its
 * models. [id] names the provider (settings file, saved choice); [tip] tells in HTML what it needs.
 */
abstract class AiProvider(val id: String) {

    abstract val tip: String

    /** Whether [config] has what a question needs: by default an API key and a model. */
    open fun isConfigComplete(config: AiProviderConfig): Boolean =
        !config.apiKey.isNullOrBlank() && !config.model.isNullOrBlank()

    /** The ids of the models the provider offers with these settings. */
    abstract suspend fun listModels(config: AiProviderConfig): List<String>

    /**
     * Sends the conversation and hands each piece of the answer to [onMessage] as it comes, the usage
     * to [onThinking]; a failure goes to [onError].
     */
    abstract suspend fun stream(
        config: AiProviderConfig,
        conversation: AiConversation,
        onMessage: (String) -> Unit,
        onThinking: (AiUsage) -> Unit,
        onError: (Exception) -> Unit
    )

    override fun toString() = id
}
