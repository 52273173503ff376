/*
 * Gemini through the AI library. The API key alone builds the Google GenAI credentials for listing
 * and the chat model for streaming.
 */
package com.alravia.common_ai.provider.impl.gemini

import com.alravia.common.ai.ChatModelFactory
import com.alravia.common.ai.GoogleGenAiProviderType
import com.alravia.common.ai.auth.GoogleGenAiCredentials
import com.alravia.common_ai.http.StreamingHttpClient
import com.alravia.common_ai.provider.AiProviderConfig
import com.alravia.common_ai.provider.ChatModelAiProvider
import io.ktor.client.HttpClient
import kotlinx.serialization.json.Json

/**
 * Google's Gemini, through the AI library.
 */
class GeminiAiProvider(
    streamingClient: StreamingHttpClient,
    restClient: HttpClient,
    json: Json
) : ChatModelAiProvider("Gemini", GoogleGenAiProviderType) {

    override val tip = "Enter the API key of your <b>Google</b> account and choose a Gemini model."

    /**
     * A null key turns into an empty string, so listing models never throws here for lack of one.
     */
    override fun credentials(config: AiProviderConfig) = GoogleGenAiCredentials(config.apiKey ?: "")

    /**
     * The key must be present (!!), which the default isConfigComplete checks together with the
     * model.
     */
    override fun chatModel(config: AiProviderConfig) = ChatModelFactory.createGoogleGenAiChatModel(config.apiKey!!)
}
