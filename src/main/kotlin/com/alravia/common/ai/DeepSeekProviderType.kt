package com.alravia.common.ai

/**
 * toString returns code, matching the text fromCode accepts.
 */
object DeepSeekProviderType : AiProviderType {
    override val code: String = "DEEPSEEK"
    override val apiKeysDashboardUrl: String = "https://platform.deepseek.com/api_keys"
    override val modelsDocumentationUrl: String = "https://api-docs.deepseek.com/quick_start/pricing"
    /** The provider's address; the system property ai.deepseek.url points the clients elsewhere. */
    val baseUrl: String get() = System.getProperty("ai.deepseek.url", "https://api.deepseek.com")
    override fun toString(): String {
        return code
    }
}
