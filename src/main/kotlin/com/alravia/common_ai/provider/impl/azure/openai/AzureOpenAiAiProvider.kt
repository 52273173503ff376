/*
 * Azure OpenAI through the AI library. Credentials and chat model are both built from the key, the
 * endpoint and the deployment. No model name is ever put into the prompt, because model returns
 * null.
 */
package com.alravia.common_ai.provider.impl.azure.openai

import com.alravia.common.ai.AzureOpenAiProviderType
import com.alravia.common.ai.ChatModelFactory
import com.alravia.common.ai.auth.AzureOpenAiCredentials
import com.alravia.common_ai.http.StreamingHttpClient
import com.alravia.common_ai.provider.AiProviderConfig
import com.alravia.common_ai.provider.ChatModelAiProvider
import kotlinx.serialization.json.Json

/**
 * OpenAI models deployed on Azure, through the AI library: the deployment is the model.
 */
class AzureOpenAiAiProvider(
    streamingClient: StreamingHttpClient,
    json: Json
) : ChatModelAiProvider("Azure OpenAI", AzureOpenAiProviderType) {

    override val tip = "Enter the API key, the endpoint and the deployment of your <b>Azure OpenAI</b> resource."

    /**
     * Replaces the default check because the model setting is not used here: key, endpoint and
     * deployment must all be non-blank.
     */
    override fun isConfigComplete(config: AiProviderConfig) =
        !config.apiKey.isNullOrBlank() && !config.endpointUrl.isNullOrBlank() && !config.deployment.isNullOrBlank()

    override fun credentials(config: AiProviderConfig) =
        AzureOpenAiCredentials(config.apiKey ?: "", config.endpointUrl ?: "", config.deployment)

    override fun chatModel(config: AiProviderConfig) =
        ChatModelFactory.createAzureOpenAiChatModel(config.apiKey!!, config.endpointUrl!!, config.deployment)

    /**
     * Null leaves the Prompt without options, so the chat model's own setting for the deployment
     * applies.
     */
    override fun model(config: AiProviderConfig): String? = null
}
