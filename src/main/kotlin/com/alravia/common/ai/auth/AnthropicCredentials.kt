/*
 * Holds the API key used to authenticate with Anthropic.
 */
package com.alravia.common.ai.auth

data class AnthropicCredentials(
    val apiKey: String,
) : AiProviderCredentials
