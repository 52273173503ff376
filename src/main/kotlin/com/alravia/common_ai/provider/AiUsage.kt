package com.alravia.common_ai.provider

/**
 * The tokens a question took, as the provider reports them with its answer.
 */
data class AiUsage(val inputTokens: Long, val outputTokens: Long)
