/*
 * Supplies a fixed list of chat model names for one provider through ModelEnumerator. Each name
 * becomes a ModelInfo that uses the string for both of its first two arguments and null for the
 * third.
 */
package com.alravia.common.ai.model_enumerator.azure_openai

import com.alravia.common.ai.model_enumerator.ModelEnumerator
import com.alravia.common.ai.model_enumerator.ModelInfo

/**
 * Returns a hardcoded list of Azure OpenAI model names.
 */
class AzureOpenAiModelEnumerator : ModelEnumerator {

    override fun getChatModels(): List<ModelInfo> {
        // Each call builds a new list in the companion list's order, so callers get the names in
        // the order shown.
        return HARDCODED_MODELS.map { ModelInfo(it, it, null) }
    }

    companion object {
        private val HARDCODED_MODELS = listOf(
            "gpt-4.1",
            "gpt-4.1-mini",
            "gpt-4.1-nano",
            "gpt-5",
            "gpt-5-mini",
            "gpt-5.1",
            "gpt-5.1-mini",
            "gpt-5-nano",
            "gpt-4o",
            "gpt-4o-mini"
        )
    }
}
