/*
 * Builds Spring AI ChatModel instances for each provider from an API key. The Anthropic, OpenAI
 * and DeepSeek methods share one pattern: an API client aimed at the provider object's baseUrl,
 * which is read from a system property on every call, plus a WebClient builder from
 * WebClientBuilderFactory carrying the proxy and certificate settings. That client is then wrapped
 * in the provider's chat model. The Azure and Google methods use their own client libraries and
 * take no proxy options.
 */
package com.alravia.common.ai

import com.azure.ai.openai.OpenAIClientBuilder
import com.azure.core.credential.AzureKeyCredential
import com.google.genai.Client
import com.google.genai.types.HttpOptions
import com.alravia.common.ai.net.NoProxy
import com.alravia.common.ai.net.Proxy
import com.alravia.common.ai.net.WebClientBuilderFactory
import org.springframework.ai.anthropic.AnthropicChatModel
import org.springframework.ai.anthropic.api.AnthropicApi
import org.springframework.ai.azure.openai.AzureOpenAiChatModel
import org.springframework.ai.azure.openai.AzureOpenAiChatOptions
import org.springframework.ai.chat.model.ChatModel
import org.springframework.ai.deepseek.DeepSeekChatModel
import org.springframework.ai.deepseek.api.DeepSeekApi
import org.springframework.ai.google.genai.GoogleGenAiChatModel
import org.springframework.ai.openai.OpenAiChatModel
import org.springframework.ai.openai.api.OpenAiApi

object ChatModelFactory {

    /**
     * The proxy defaults to NoProxy and trustAllCertificates to false. Both reach only the
     * WebClient; the chat model is built with no options, so it keeps the library's defaults.
     */
    fun createAnthropicChatModel(apiKey: String, proxy: Proxy = NoProxy, trustAllCertificates: Boolean = false): ChatModel {
        val api = AnthropicApi.builder()
            .baseUrl(AnthropicProviderType.baseUrl)
            .apiKey(apiKey)
            .webClientBuilder(
                WebClientBuilderFactory.createWebClientBuilder(proxy, trustAllCertificates)
            )
            .build()

        val model = AnthropicChatModel.builder()
            .anthropicApi(api)
            .build()
        return model
    }

    fun createOpenAiChatModel(apiKey: String, proxy: Proxy = NoProxy, trustAllCertificates: Boolean = false): ChatModel {
        val api = OpenAiApi.builder()
            .baseUrl(OpenAiProviderType.baseUrl)
            .apiKey(apiKey)
            .webClientBuilder(
                WebClientBuilderFactory.createWebClientBuilder(proxy, trustAllCertificates)
            )
            .build()

        val model = OpenAiChatModel.builder()
            .openAiApi(api)
            .build()
        return model
    }

    /**
     * The endpoint comes from the caller, not from a provider object. deploymentName is optional,
     * and when it is null no default options are set on the builder.
     */
    fun createAzureOpenAiChatModel(apiKey: String, endpointUrl: String, deploymentName: String?): ChatModel {
        val clientBuilder = OpenAIClientBuilder()
            .credential(AzureKeyCredential(apiKey))
            .endpoint(endpointUrl)

        // Held in a var so the optional defaultOptions call can replace the builder only when a
        // deployment name is given.
        var openAiClientBuilder = AzureOpenAiChatModel.builder()
            .openAIClientBuilder(clientBuilder)

        if (deploymentName != null) {
            openAiClientBuilder = openAiClientBuilder.defaultOptions(
                AzureOpenAiChatOptions.builder()
                    .deploymentName(deploymentName)
                    .build()
            )
        }
        val model = openAiClientBuilder.build()
        return model
    }

    /**
     * No proxy or certificate settings reach this client. vertexAI(true) selects the Vertex AI
     * backend, and HttpOptions carries the host from GoogleGenAiProviderType.baseUrl.
     */
    fun createGoogleGenAiChatModel(apiKey: String): ChatModel {
        val client = Client.builder()
            .apiKey(apiKey)
            .vertexAI(true)
            .httpOptions(HttpOptions.builder().baseUrl(GoogleGenAiProviderType.baseUrl).build())
            .build()

        val model = GoogleGenAiChatModel.builder()
            .genAiClient(client)
            .build()
        return model
    }

    /**
     * Same shape as the OpenAI method, with DeepSeek's own API client and base URL.
     */
    fun createDeepSeekChatModel(apiKey: String, proxy: Proxy = NoProxy, trustAllCertificates: Boolean = false): ChatModel {
        val api = DeepSeekApi.builder()
            .baseUrl(DeepSeekProviderType.baseUrl)
            .apiKey(apiKey)
            .webClientBuilder(
                WebClientBuilderFactory.createWebClientBuilder(proxy, trustAllCertificates)
            )
            .build()

        val model = DeepSeekChatModel.builder()
            .deepSeekApi(api)
            .build()
        return model
    }
}
