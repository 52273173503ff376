package com.alravia.common.ai

/**
 * toString returns code, matching the text fromCode looks up.
 */
object OpenAiProviderType : AiProviderType {
    override val code: String = "OPENAI"
    override val apiKeysDashboardUrl: String = "https://platform.openai.com/account/api-keys"
    override val modelsDocumentationUrl: String = "https://platform.openai.com/docs/models/compare"
    override fun toString(): String {
        return code
    }
}
