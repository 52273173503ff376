/*
 * Sealed contract for AI providers: a code and two reference pages.
 */
package com.alravia.common.ai

sealed interface AiProviderType {
    val code: String
    val apiKeysDashboardUrl: String
    val modelsDocumentationUrl: String
}
