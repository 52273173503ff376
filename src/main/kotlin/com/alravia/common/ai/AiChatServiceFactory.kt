/*
 * Turns a provider choice, credentials and a model id into a ready AiChatService. create first
 * builds a query executor over the conversation history database file. It then picks a
 * ChatModelFactory method by provider type and wraps the resulting model in a ChatClient, giving
 * some providers default options. Finally the client, provider type, executor and timestamp
 * provider are handed together to AiChatService.
 */
package com.alravia.common.ai

import com.alravia.common.ai.auth.AiProviderCredentials
import com.alravia.common.ai.auth.AnthropicCredentials
import com.alravia.common.ai.auth.AzureOpenAiCredentials
import com.alravia.common.ai.auth.DeepSeekAiCredentials
import com.alravia.common.ai.auth.GoogleGenAiCredentials
import com.alravia.common.ai.auth.OpenAiCredentials
import com.alravia.common.ai.net.NoProxy
import com.alravia.common.ai.net.Proxy
import com.alravia.common_lib.common_time.current.CurrentTimestampProvider
import org.springframework.ai.anthropic.AnthropicChatOptions
import org.springframework.ai.chat.client.ChatClient
import org.springframework.ai.openai.OpenAiChatOptions
import java.nio.file.Path

/**
 * Builds an AiChatService for one provider; credentials must be the subclass that matches
 * providerType, or the cast throws ClassCastException.
 */
object AiChatServiceFactory {
    /**
     * Zero temperature asks for the least random replies, but only the OpenAI, Azure and Anthropic
     * branches set it.
     */
    private const val AI_TEMPERATURE = 0.0

    /**
     * proxy and trustAllCertificates reach only the OpenAI, Anthropic and DeepSeek model builders;
     * the Azure and Google branches never pass them on.
     */
    fun create(
        conversationHistoryDbFilePath:Path,
        providerType: AiProviderType,
        credentials: AiProviderCredentials,
        modelId: String,
        currentTimestampProvider:CurrentTimestampProvider,
        proxy: Proxy = NoProxy,
        trustAllCertificates: Boolean = false,
    ): AiChatService {
        // The executor is created before any provider branch runs, so if this call throws, no chat
        // model is built.
        val queryExecutor = AiQueryExecutorFactory.create(conversationHistoryDbFilePath)
        // This when is used as an expression and has no else branch, so it compiles only while
        // these five cases cover every AiProviderType.
        val client = when (providerType) {
            is OpenAiProviderType -> {
                val model =
                    ChatModelFactory.createOpenAiChatModel((credentials as OpenAiCredentials).apiKey, proxy, trustAllCertificates)
                // streamUsage(true) asks for token usage to be reported in streamed responses as
                // well as in blocking calls.
                ChatClient.builder(model).defaultOptions(
                    OpenAiChatOptions.builder().model(modelId).temperature(AI_TEMPERATURE).streamUsage(true).build()
                ).build()
            }
            is AzureOpenAiProviderType -> {
                // The cast in the first argument smart-casts credentials, so the endpoint URL and
                // deployment name read on the next two lines need no cast of their own.
                val model = ChatModelFactory.createAzureOpenAiChatModel(
                    (credentials as AzureOpenAiCredentials).apiKey,
                    credentials.endpointUrl,
                    credentials.deploymentName
                )
                // Azure reuses the OpenAI options builder with the same model, temperature and
                // usage settings as the OpenAI branch.
                ChatClient.builder(model).defaultOptions(
                    OpenAiChatOptions.builder().model(modelId).temperature(AI_TEMPERATURE).streamUsage(true).build()
                ).build()
            }
            is AnthropicProviderType -> {
                val model =
                    ChatModelFactory.createAnthropicChatModel((credentials as AnthropicCredentials).apiKey, proxy, trustAllCertificates)
                // Anthropic gets its own options type, which sets model and temperature but no
                // usage flag.
                ChatClient.builder(model).defaultOptions(
                    AnthropicChatOptions.builder().model(modelId).temperature(AI_TEMPERATURE).build()
                ).build()
            }
            is GoogleGenAiProviderType -> {
                // Google and DeepSeek clients get no default options, so modelId and
                // AI_TEMPERATURE are not passed to them here.
                val model = ChatModelFactory.createGoogleGenAiChatModel((credentials as GoogleGenAiCredentials).apiKey)
                ChatClient.builder(model).build()
            }
            is DeepSeekProviderType -> {
                val model =
                    ChatModelFactory.createDeepSeekChatModel((credentials as DeepSeekAiCredentials).apiKey, proxy, trustAllCertificates)
                ChatClient.builder(model).build()
            }
        }
        return AiChatService(client, providerType,  queryExecutor, currentTimestampProvider)
    }
}
