/*
 * OpenAI through the AI library. The API key builds both the credentials for listing models and
 * the chat model that streams.
 */
package com.alravia.common_ai.provider.impl.openai

import com.alravia.common.ai.ChatModelFactory
import com.alravia.common.ai.OpenAiProviderType
import com.alravia.common.ai.auth.OpenAiCredentials
import com.alravia.common_ai.http.StreamingHttpClient
import com.alravia.common_ai.provider.AiProviderConfig
import com.alravia.common_ai.provider.ChatModelAiProvider
import io.ktor.client.HttpClient
import kotlinx.serialization.json.Json

/**
 * OpenAI, through the AI library.
 */
class OpenAiAiProvider(
    streamingClient: StreamingHttpClient,
    restClient: HttpClient,
    json: Json
) : ChatModelAiProvider("OpenAI", OpenAiProviderType) {

    override val tip = "Enter the API key of your <b>OpenAI</b> account and choose a model."

    /**
     * A null key becomes an empty string for listing.
     */
    override fun credentials(config: AiProviderConfig) = OpenAiCredentials(config.apiKey ?: "")

    /**
     * Throws at the !! when the key is null, so stream relies on the key check in
     * isConfigComplete.
     */
    override fun chatModel(config: AiProviderConfig) = ChatModelFactory.createOpenAiChatModel(config.apiKey!!)
}
