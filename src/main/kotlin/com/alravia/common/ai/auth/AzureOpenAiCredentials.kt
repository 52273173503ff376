/*
 * Holds the Azure OpenAI API key and endpoint URL, plus a nullable deployment name.
 */
package com.alravia.common.ai.auth

data class AzureOpenAiCredentials(
    val apiKey: String,
    val endpointUrl: String,
    val deploymentName: String?,
) : AiProviderCredentials
