package com.alravia.common_ai.provider.impl.ollama

import com.alravia.common_ai.http.StreamingHttpClient
import com.alravia.common_ai.provider.AiProviderConfig
import com.alravia.common_ai.provider.ChatCompletionsAiProvider
import io.ktor.client.HttpClient
import kotlinx.serialization.json.Json

/**
 * A model installed locally with Ollama, over the OpenAI-compatible API of the Ollama server at the
 * configured endpoint; no API key.
 */
class OllamaAiProvider(
    streamingClient: StreamingHttpClient,
    restClient: HttpClient,
    json: Json
) : ChatCompletionsAiProvider("Ollama", streamingClient, restClient, json) {

    override val tip = "Runs a model installed locally with <b>Ollama</b>: enter the address of the Ollama server and choose a model."

    override fun isConfigComplete(config: AiProviderConfig) = !config.endpointUrl.isNullOrBlank() && !config.model.isNullOrBlank()

    override fun baseUrl(config: AiProviderConfig) = config.endpointUrl!!.removeSuffix("/") + "/v1"
}
