package com.alravia.common_ai.provider.impl.subscription

import com.alravia.common_ai.http.StreamingHttpClient
import com.alravia.common_ai.provider.AiProviderConfig
import com.alravia.common_ai.provider.AiProviderException
import com.alravia.common_ai.provider.AiSubscriptionRequiredException
import com.alravia.common_ai.provider.ChatCompletionsAiProvider
import io.ktor.client.HttpClient
import kotlinx.serialization.json.Json

/**
 * The maker's paid AI service at [serverEndpoint], which answers in the chat completions format for
 * the user's subscription key. The service decides whether the user has a paid plan: it needs no
 * settings here, and its "payment required" answer is an [AiSubscriptionRequiredException].
 */
class SubscriptionAiProvider(
    private val serverEndpoint: String,
    streamingClient: StreamingHttpClient,
    restClient: HttpClient,
    json: Json
) : ChatCompletionsAiProvider("Subscription", streamingClient, restClient, json) {

    override val tip = "The AI subscription: no API key of your own is needed."

    override fun isConfigComplete(config: AiProviderConfig) = true

    override fun baseUrl(config: AiProviderConfig) = serverEndpoint.removeSuffix("/")

    override fun failure(e: AiProviderException): Exception =
        if (e.status == 402) AiSubscriptionRequiredException(e.message ?: "") else e
}
