/*
 * Token-usage counts whose property names match the snake_case JSON keys, so kotlinx serialization
 * maps them directly.
 */
package com.alravia.dbs.ai.model.providers.deepseek

import kotlinx.serialization.Serializable

@Serializable
data class DeepSeekUsage(
    val prompt_tokens: Int,
    val completion_tokens: Int,
    val total_tokens: Int,
    val prompt_cache_hit_tokens: Int,
    val prompt_cache_miss_tokens: Int,
    val prompt_tokens_details: PromptTokensDetails? = null
) {
    /**
     * The field holding this defaults to null, so input without it still decodes.
     */
    @Serializable
    data class PromptTokensDetails(
        val cached_tokens: Int
    )
}
