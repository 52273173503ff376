package com.alravia.common_ai.provider

/**
 * The settings one provider is called with: its API key and model, or for Azure the endpoint and
 * deployment, for a local server its endpoint. What a provider does not use stays null.
 */
data class AiProviderConfig(
    val apiKey: String? = null,
    val model: String? = null,
    val endpointUrl: String? = null,
    val deployment: String? = null
)
