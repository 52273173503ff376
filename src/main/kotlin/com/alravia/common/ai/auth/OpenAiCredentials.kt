/*
 * Holds the single API key used for OpenAI.
 */
package com.alravia.common.ai.auth

data class OpenAiCredentials(
    val apiKey: String,
) : AiProviderCredentials
