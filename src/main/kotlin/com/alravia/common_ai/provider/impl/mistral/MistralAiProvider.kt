package com.alravia.common_ai.provider.impl.mistral

import com.alravia.common_ai.http.StreamingHttpClient
import com.alravia.common_ai.provider.AiProviderConfig
import com.alravia.common_ai.provider.ChatCompletionsAiProvider
import io.ktor.client.HttpClient
import kotlinx.serialization.json.Json

/**
 * Mistral AI, over its chat completions API. Its address is [baseUrl], or when blank the provider's own,
 * which the system property ai.mistral.url replaces (e.g. a server on this machine).
 */
class MistralAiProvider(
    private val baseUrl: String,
    streamingClient: StreamingHttpClient,
    restClient: HttpClient,
    json: Json
) : ChatCompletionsAiProvider("Mistral", streamingClient, restClient, json) {

    override val tip = "Enter the API key of your Mistral AI account and choose a model."

    override fun baseUrl(config: AiProviderConfig) = baseUrl.ifBlank { System.getProperty("ai.mistral.url", "https://api.mistral.ai") } + "/v1"
}
