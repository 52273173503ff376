/*
 * Creates one JSON setup, one CIO-based HTTP client and one streaming wrapper around that client,
 * and shares them among the provider instances it exposes. Each provider gets the streaming client
 * and the json; all but the Azure one also get the plain client as restClient. The field order is
 * needed: json is built first because the client's content negotiation reads it, and
 * streamingClient wraps the finished httpClient. The private extension functions split the client
 * builder into engine, timeout and negotiation steps, and the subscription provider also gets a
 * server URL from Urls.
 */
package com.alravia.dbs.ai.engine

import com.alravia.common_ai.http.StreamingHttpClient
import com.alravia.common_ai.provider.impl.anthropic.AnthropicAiProvider
import com.alravia.common_ai.provider.impl.azure.openai.AzureOpenAiAiProvider
import com.alravia.common_ai.provider.impl.deepseek.DeepSeekAiProvider
import com.alravia.common_ai.provider.impl.gemini.GeminiAiProvider
import com.alravia.common_ai.provider.impl.grok.GrokAiProvider
import com.alravia.common_ai.provider.impl.mistral.MistralAiProvider
import com.alravia.common_ai.provider.impl.ollama.OllamaAiProvider
import com.alravia.common_ai.provider.impl.openai.OpenAiAiProvider
import com.alravia.common_ai.provider.impl.subscription.SubscriptionAiProvider
import com.alravia.dbs.sys.Urls

import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.engine.cio.CIO
import io.ktor.client.engine.cio.CIOEngineConfig
import io.ktor.client.engine.cio.endpoint
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.HttpTimeoutConfig
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.contentnegotiation.ContentNegotiationConfig
import io.ktor.client.plugins.sse.SSE
import io.ktor.serialization.kotlinx.json.json

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonBuilder

object AiDi {

    private val json = Json { configureJson() }
    /**
     * The builder lambda runs configureContentNegotiation, which reads json, so json must stay
     * declared above this field.
     */
    private val httpClient = HttpClient(CIO) { configureHttpClient() }
    private val streamingClient = StreamingHttpClient(httpClient)

    val azureOpenAiProvider = AzureOpenAiAiProvider(streamingClient = streamingClient, json = json)
    val openAiProvider = OpenAiAiProvider(streamingClient = streamingClient, restClient = httpClient, json = json)
    val anthropicProvider = AnthropicAiProvider(streamingClient = streamingClient, restClient = httpClient, json = json)
    val deepSeekProvider = DeepSeekAiProvider(streamingClient = streamingClient, restClient = httpClient, json = json)
    val geminiProvider = GeminiAiProvider(streamingClient = streamingClient, restClient = httpClient, json = json)
    val grokProvider = GrokAiProvider("", streamingClient = streamingClient, restClient = httpClient, json = json)
    val mistralProvider = MistralAiProvider("", streamingClient = streamingClient, restClient = httpClient, json = json)
    val ollamaProvider = OllamaAiProvider(streamingClient = streamingClient, restClient = httpClient, json = json)
    val subscriptionProvider = SubscriptionAiProvider(
        serverEndpoint = Urls.DbSchemaServer.Ai.url(),
        streamingClient = streamingClient,
        restClient = httpClient,
        json = json
    )

    private fun JsonBuilder.configureJson() {
        prettyPrint = false
        isLenient = true
        ignoreUnknownKeys = true
        explicitNulls = false
        encodeDefaults = true
        classDiscriminator = "@type"
    }

    private fun CIOEngineConfig.configureEngine() {
        endpoint {
            // Engine limits in milliseconds: 15 s to connect, 60 s of socket silence, 5 s
            // keep-alive, and up to 3 connect attempts.
            connectTimeout = 15_000
            socketTimeout = 60_000
            keepAliveTime = 5_000
            connectAttempts = 3
        }
    }

    private fun HttpTimeoutConfig.configureTimeout() {
        // A whole request is capped at 120 s, while the socket may stay silent for at most 60 s;
        // the connect limit matches the engine's 15 s.
        requestTimeoutMillis = 120_000
        connectTimeoutMillis = 15_000
        socketTimeoutMillis = 60_000
    }

    private fun ContentNegotiationConfig.configureContentNegotiation() {
        json(json)
    }

    private fun HttpClientConfig<CIOEngineConfig>.configureHttpClient() {
        engine {
            configureEngine()
        }
        install(HttpTimeout) {
            configureTimeout()
        }
        install(ContentNegotiation) {
            configureContentNegotiation()
        }
        // SSE lets this client open server-sent event sessions.
        install(SSE)
    }
}
