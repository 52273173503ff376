/*
 * Sends a user message through a Spring AI chat client and records the exchange in the
 * conversation. On the first user turn it first makes a separate blocking call that asks the model
 * for a title. It then adds the user message and streams the whole history as a prompt. Each text
 * chunk goes to a callback and is also collected. When the stream ends, the joined text is stored
 * as an assistant message and passed to the final callback.
 */
package com.alravia.common.ai

import com.alravia.common.ai.chat_memory.AiConversation
import com.alravia.common.ai.chat_memory.AiMessage
import com.alravia.common.ai.chat_memory.AssistantAiMessage
import com.alravia.common.ai.chat_memory.SystemAiMessage
import com.alravia.common.ai.chat_memory.UserAiMessage
import org.springframework.ai.chat.client.ChatClient
import org.springframework.ai.chat.messages.AssistantMessage
import org.springframework.ai.chat.messages.Message
import org.springframework.ai.chat.messages.SystemMessage
import org.springframework.ai.chat.messages.UserMessage
import org.springframework.ai.chat.model.ChatResponse
import org.springframework.ai.chat.prompt.Prompt
import reactor.core.publisher.Flux

class AiChatSession(
    private val chatClient: ChatClient,
    private val providerType: AiProviderType,
    val conversation: AiConversation
) {
    fun send(messageText: String, processResponse:(String)->Unit = {}, processResponseChunk:(String)->Unit = {}) {
        // A conversation counts as new only while it holds nothing but system messages, so the
        // title is generated at most once.
        val shouldSetTitle = !conversation.hasNonSystemMessages()
        if (shouldSetTitle) {
            val messages = mutableListOf<Message>()
            messages.addAll(conversation.messages.map { toSpringAiMessage(it) })
            messages.add(UserMessage.builder().text(messageText).build())
            // The pending user text and this request go only into the one-off title prompt, never
            // into the stored conversation.
            messages.add(UserMessage.builder().text("Provide a concise title for the above conversation in less than 10 words. Do not include this request in the summary.").build())
            val conversationTitle = chatClient.prompt(Prompt.builder().messages(messages).build())
                .call()
                .content() ?: "A conversation"
            // Only the first line of the trimmed reply is kept. For example, "Trip plan\nDetails"
            // becomes "Trip plan". A null reply falls back to "A conversation".
            conversation.setTitle(conversationTitle.trim().lines().first())
        }

        // The user message is added before the prompt is built, so the new text is the last
        // message the model sees.
        conversation.addUserMessage(messageText)

        val prompt = Prompt.builder()
            .messages(conversation.messages.map { toSpringAiMessage(it) })
            .build()

        val responseTextBuilder = StringBuilder()
        val flux: Flux<ChatResponse> =  chatClient.prompt(prompt)
            .stream()
            .chatResponse()
        // blockLast makes send wait for the stream to end. An error signal is rethrown, so no
        // assistant message is stored.
        flux.doOnNext { chatResponse ->
            chatResponse.results.forEach { generation ->
                val output = generation.output
                val textChunk = output.text
                // Null chunks are skipped, so they reach neither the chunk callback nor the stored
                // reply.
                if (textChunk != null) {
                    processResponseChunk(textChunk)
                    responseTextBuilder.append(textChunk)
                }
            }
        }.blockLast()

        val responseText = responseTextBuilder.toString()
        conversation.addAssistantMessage(responseText, providerType)
        processResponse(responseText)
    }

    private fun toSpringAiMessage(aiMessage: AiMessage): Message =
        when (aiMessage) {
            is SystemAiMessage -> SystemMessage.builder().text(aiMessage.text).build()
            is UserAiMessage -> UserMessage.builder().text(aiMessage.text).build()
            is AssistantAiMessage -> AssistantMessage.builder().content(aiMessage.text).build()
        }

}
