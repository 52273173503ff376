/*
 * Holds one listed model's id and created value, read as epoch seconds.
 */
package com.alravia.common.ai.model_enumerator.openai

class OpenAiModelInfo(
    val id: String,
    val created: Long
)
