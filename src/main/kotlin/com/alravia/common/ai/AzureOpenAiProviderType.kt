/*
 * Provider entry for Azure OpenAI. Unlike the other providers it has no baseUrl, because its chat
 * model takes the endpoint URL as an argument instead.
 */
package com.alravia.common.ai

object AzureOpenAiProviderType : AiProviderType {
    override val code: String = "AZURE_OPENAI"
    override val apiKeysDashboardUrl: String = "https://learn.microsoft.com/en-us/azure/api-management/api-management-authenticate-authorize-azure-openai"
    override val modelsDocumentationUrl: String = "https://azure.microsoft.com/en-us/pricing/details/cognitive-services/openai-service/"
    override fun toString(): String {
        return code
    }
}
