/*
 * Wraps the data array returned by the OpenAI model listing.
 */
package com.alravia.common.ai.model_enumerator.openai

data class OpenAiModelListResponse(
    val data: List<OpenAiModelInfo>
)
