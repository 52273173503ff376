/*
 * Holds the single API key used for DeepSeek.
 */
package com.alravia.common.ai.auth

data class DeepSeekAiCredentials(
    val apiKey: String,
) : AiProviderCredentials
