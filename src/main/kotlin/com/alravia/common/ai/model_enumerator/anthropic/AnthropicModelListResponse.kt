/*
 * Matches the models response body, whose data array holds the entries.
 */
package com.alravia.common.ai.model_enumerator.anthropic

data class AnthropicModelListResponse(val data: List<AnthropicModelInfo>)
