package com.alravia.common.ai

/**
 * toString returns code, so printed values can be fed back into fromCode.
 */
object GoogleGenAiProviderType : AiProviderType {
    override val code: String = "GOOGLE_GENAI"
    override val apiKeysDashboardUrl: String = "https://aistudio.google.com/app/api-keys"
    override val modelsDocumentationUrl: String = "https://ai.google.dev/gemini-api/docs/pricing"
    /** The provider's address; the system property ai.google.url points the clients elsewhere. */
    val baseUrl: String get() = System.getProperty("ai.google.url", "https://aiplatform.googleapis.com")
    override fun toString(): String {
        return code
    }
}
