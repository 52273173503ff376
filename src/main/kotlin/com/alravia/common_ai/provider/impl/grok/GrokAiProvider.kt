package com.alravia.common_ai.provider.impl.grok

import com.alravia.common_ai.http.StreamingHttpClient
import com.alravia.common_ai.provider.AiProviderConfig
import com.alravia.common_ai.provider.ChatCompletionsAiProvider
import io.ktor.client.HttpClient
import kotlinx.serialization.json.Json

/**
 * xAI's Grok, over its chat completions API. Its address is [baseUrl], or when blank the provider's own,
 * which the system property ai.grok.url replaces (e.g. a server on this machine).
 */
class GrokAiProvider(
    private val baseUrl: String,
    streamingClient: StreamingHttpClient,
    restClient: HttpClient,
    json: Json
) : ChatCompletionsAiProvider("Grok", streamingClient, restClient, json) {

    override val tip = "Enter the API key of xAI account for Grok and choose a model."

    override fun baseUrl(config: AiProviderConfig) = baseUrl.ifBlank { System.getProperty("ai.grok.url", "https://api.x.ai") } + "/v1"
}
