package com.alravia.common.ai

/**
 * toString returns code, matching the text fromCode looks up.
 */
object OpenAiProviderType : AiProviderType {
    override val code: String = "OPENAI"
    override val apiKeysDashboardUrl: String = "https://platform.openai.com/account/api-keys"
    override val modelsDocumentationUrl: String = "https://platform.openai.com/docs/models/compare"
    /** The provider's address; the system property ai.openai.url points the clients elsewhere. */
    val baseUrl: String get() = System.getProperty("ai.openai.url", "https://api.openai.com")
    override fun toString(): String {
        return code
    }
}
