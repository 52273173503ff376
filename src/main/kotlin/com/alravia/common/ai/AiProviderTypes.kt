/*
 * Registry of the five provider objects, used to turn a stored code back into its provider.
 */
package com.alravia.common.ai

object AiProviderTypes {
    val all: List<AiProviderType> = listOf(
        OpenAiProviderType,
        AzureOpenAiProviderType,
        AnthropicProviderType,
        GoogleGenAiProviderType,
        DeepSeekProviderType,
    )

    /**
     * Codes match exactly and case-sensitively. An unknown code throws IllegalArgumentException
     * instead of returning null.
     */
    fun fromCode(code: String): AiProviderType {
        return all.firstOrNull { it.code == code }
            ?: throw IllegalArgumentException("unknown AI Provider Type code [$code]")
    }
}
