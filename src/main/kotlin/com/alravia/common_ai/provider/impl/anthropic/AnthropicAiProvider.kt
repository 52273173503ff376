/*
 * Anthropic through the AI library. Both listing and streaming are built from the API key alone,
 * and the default isConfigComplete asks for a key and a model.
 */
package com.alravia.common_ai.provider.impl.anthropic

import com.alravia.common.ai.ChatModelFactory
import com.alravia.common.ai.AnthropicProviderType
import com.alravia.common.ai.auth.AnthropicCredentials
import com.alravia.common_ai.http.StreamingHttpClient
import com.alravia.common_ai.provider.AiProviderConfig
import com.alravia.common_ai.provider.ChatModelAiProvider
import io.ktor.client.HttpClient
import kotlinx.serialization.json.Json

/**
 * Anthropic's Claude, through the AI library.
 */
class AnthropicAiProvider(
    streamingClient: StreamingHttpClient,
    restClient: HttpClient,
    json: Json
) : ChatModelAiProvider("Anthropic", AnthropicProviderType) {

    override val tip = "Enter the API key of your <b>Anthropic</b> account and choose a model."

    /**
     * A null key is passed as an empty string for listing only.
     */
    override fun credentials(config: AiProviderConfig) = AnthropicCredentials(config.apiKey ?: "")

    /**
     * The !! throws when no key is set, so stream needs isConfigComplete to hold first.
     */
    override fun chatModel(config: AiProviderConfig) = ChatModelFactory.createAnthropicChatModel(config.apiKey!!)
}
