package com.alravia.common.ai

/**
 * toString returns code, so logging or string use shows the same text fromCode accepts.
 */
object AnthropicProviderType : AiProviderType {
    override val code: String = "ANTHROPIC"
    override val apiKeysDashboardUrl: String = "https://platform.claude.com/settings/keys"
    override val modelsDocumentationUrl: String = "https://platform.claude.com/docs/en/about-claude/models/overview"
    /** The provider's address; the system property ai.anthropic.url points the clients elsewhere. */
    val baseUrl: String get() = System.getProperty("ai.anthropic.url", "https://api.anthropic.com")
    override fun toString(): String {
        return code
    }
}
