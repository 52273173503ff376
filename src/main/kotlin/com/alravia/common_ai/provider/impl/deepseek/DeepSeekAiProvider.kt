/*
 * DeepSeek through the AI library. It needs only the API key, for the credentials used to list
 * models and for the chat model used to stream.
 */
package com.alravia.common_ai.provider.impl.deepseek

import com.alravia.common.ai.ChatModelFactory
import com.alravia.common.ai.DeepSeekProviderType
import com.alravia.common.ai.auth.DeepSeekAiCredentials
import com.alravia.common_ai.http.StreamingHttpClient
import com.alravia.common_ai.provider.AiProviderConfig
import com.alravia.common_ai.provider.ChatModelAiProvider
import io.ktor.client.HttpClient
import kotlinx.serialization.json.Json

/**
 * DeepSeek, through the AI library.
 */
class DeepSeekAiProvider(
    streamingClient: StreamingHttpClient,
    restClient: HttpClient,
    json: Json
) : ChatModelAiProvider("DeepSeek", DeepSeekProviderType) {

    override val tip = "Enter the API key of your <b>DeepSeek</b> account and choose a model."

    /**
     * A missing key is listed with as an empty string rather than failing here.
     */
    override fun credentials(config: AiProviderConfig) = DeepSeekAiCredentials(config.apiKey ?: "")

    /**
     * The !! throws without a key, so the default isConfigComplete check should pass before stream
     * is called.
     */
    override fun chatModel(config: AiProviderConfig) = ChatModelFactory.createDeepSeekChatModel(config.apiKey!!)
}
