/*
 * Adapts the AI library's chat models to AiProvider. Subclasses give credentials, used only to
 * list models, and a chat model, used only to stream; both are built from the same config on each
 * call. Both calls run on Dispatchers.IO. stream maps each conversation message to the library's
 * message type for its role, subscribes to the reply, passes on each piece and the usage, and
 * blocks on blockLast until the reply ends.
 */
package com.alravia.common_ai.provider

import com.alravia.common.ai.AiProviderType
import com.alravia.common.ai.auth.AiProviderCredentials
import com.alravia.common.ai.model_enumerator.ModelEnumeratorFactory
import com.alravia.common.ai.net.NoProxy
import com.alravia.common_ai.conversation.AiConversation
import com.alravia.common_ai.conversation.AiRole
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.springframework.ai.chat.messages.AssistantMessage
import org.springframework.ai.chat.messages.SystemMessage
import org.springframework.ai.chat.messages.UserMessage
import org.springframework.ai.chat.model.ChatModel
import org.springframework.ai.chat.prompt.ChatOptions
import org.springframework.ai.chat.prompt.Prompt

/**
 * A provider that the AI library (`com.alravia.common.ai`) already serves, as its [type]: the library's
 * chat model streams the conversation, its model enumerator lists the models. The HTTP clients that
 * every provider is given are not needed here: the library has its own.
 */
abstract class ChatModelAiProvider(id: String, private val type: AiProviderType) : AiProvider(id) {

    /**
     * Used only by listModels.
     */
    protected abstract fun credentials(config: AiProviderConfig): AiProviderCredentials

    /**
     * Built anew on every stream call.
     */
    protected abstract fun chatModel(config: AiProviderConfig): ChatModel

    /** The model asked for; null leaves the chat model's own. */
    protected open fun model(config: AiProviderConfig): String? = config.model

    override suspend fun listModels(config: AiProviderConfig): List<String> = withContext(Dispatchers.IO) {
        // Model names come from the enumerator's chat models, with NoProxy and false passed the
        // same way for every subclass.
        ModelEnumeratorFactory.createModelEnumerator(type, credentials(config), NoProxy, false).getChatModels().map { it.name }
    }

    override suspend fun stream(
        config: AiProviderConfig,
        conversation: AiConversation,
        onMessage: (String) -> Unit,
        onThinking: (AiUsage) -> Unit,
        onError: (Exception) -> Unit
    ) = withContext(Dispatchers.IO) {
        val messages = conversation.messages.map {
            // The when is used as a value, so it must cover every AiRole; a new role would stop
            // this from compiling rather than being dropped.
            when (it.role) {
                AiRole.SYSTEM -> SystemMessage.builder().text(it.content).build()
                AiRole.USER -> UserMessage.builder().text(it.content).build()
                AiRole.ASSISTANT -> AssistantMessage.builder().content(it.content).build()
            }
        }
        try {
            // Options are set only when a model is named; with null the Prompt carries no options.
            val options = model(config)?.let { ChatOptions.builder().model(it).build() }
            chatModel(config).stream(Prompt(messages, options)).doOnNext { response ->
                for (generation in response.results) {
                    generation.output.text?.let(onMessage)
                }
                // Usage is reported only when its total is above zero, and a missing prompt or
                // completion count becomes 0.
                response.metadata.usage?.takeIf { (it.totalTokens ?: 0) > 0 }
                    ?.let { onThinking(AiUsage((it.promptTokens ?: 0).toLong(), (it.completionTokens ?: 0).toLong())) }
            }.blockLast()
        } catch (e: Exception) {
            // Errors raised while building the chat model and errors raised during the stream both
            // end up here.
            onError(e)
        }
        // The block yields Unit so that stream's inferred type matches the abstract signature.
        Unit
    }
}
