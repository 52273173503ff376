/*
 * Offers the providers a user may pick and remembers the pick in the AI_PROVIDER preference as the
 * provider's toString() text. distinct() drops the repeats but keeps first positions, giving
 * openAi, anthropic, gemini, deepSeek, subscription, azure, grok, ollama, mistral.
 */
package com.alravia.dbs.ai.engine

import com.alravia.common_ai.provider.AiProvider
import com.alravia.dbs.sys.Keys

object AiFactory {
    val providerPref = Keys.PrefKey("AI_PROVIDER")

    val providers: List<AiProvider> = listOf(
        AiDi.openAiProvider,
        AiDi.anthropicProvider,
        AiDi.geminiProvider,
        AiDi.deepSeekProvider,
        AiDi.subscriptionProvider,

        AiDi.openAiProvider,
        AiDi.azureOpenAiProvider,
        AiDi.anthropicProvider,
        AiDi.deepSeekProvider,
        AiDi.geminiProvider,
        AiDi.grokProvider,
        AiDi.ollamaProvider,
        AiDi.mistralProvider,

    ).distinct()

    /**
     * Falls back to the OpenAI provider when the stored text matches no provider.
     */
    var currentProvider: AiProvider
        get() = providers.firstOrNull { it.toString() == providerPref.get() }
            ?: AiDi.openAiProvider
        set(value) {
            providerPref.set(value.toString())
        }
}
