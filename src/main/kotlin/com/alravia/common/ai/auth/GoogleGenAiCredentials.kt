/*
 * Holds the single API key used for Google generative AI.
 */
package com.alravia.common.ai.auth

data class GoogleGenAiCredentials(
    val apiKey: String,
) : AiProviderCredentials
