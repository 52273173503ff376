/*
 * Keeps each AI provider's settings as string or double properties under a root named by that
 * provider's id, and turns the current values into an AiProviderConfig on demand. Both rootFor and
 * buildProviderConfig choose a branch by the provider's runtime type. A provider class neither of
 * them matches gets null from the first and an exception from the second. Values are read at call
 * time, so a config reflects whatever is stored at that moment. The init block wires each model
 * property's choice list to the provider's listModels, which itself calls buildProviderConfig, so
 * the models offered depend on the key or endpoint already saved.
 */
package com.alravia.dbs.ai.engine

import com.alravia.common_ai.provider.AiProvider
import com.alravia.common_ai.provider.AiProviderConfig
import com.alravia.common_ai.provider.impl.anthropic.AnthropicAiProvider
import com.alravia.common_ai.provider.impl.azure.openai.AzureOpenAiAiProvider
import com.alravia.common_ai.provider.impl.deepseek.DeepSeekAiProvider
import com.alravia.common_ai.provider.impl.gemini.GeminiAiProvider
import com.alravia.common_ai.provider.impl.grok.GrokAiProvider
import com.alravia.common_ai.provider.impl.mistral.MistralAiProvider
import com.alravia.common_ai.provider.impl.ollama.OllamaAiProvider
import com.alravia.common_ai.provider.impl.openai.OpenAiAiProvider
import com.alravia.common_ai.provider.impl.subscription.SubscriptionAiProvider
import com.alravia.dbs.config.model.DoubleProperty
import com.alravia.dbs.config.model.RootProperty
import com.alravia.dbs.config.model.StringProperty
import com.alravia.dbs.sys.Keys

object AiConfigStore {

    // Azure OpenAI
    val azureRoot: RootProperty<*> = LlmRootProperty(AiDi.azureOpenAiProvider.id)
    /**
     * Azure addresses its calls by endpoint and deployment, so it has no model property and is not
     * passed to bindModels.
     */
    val azureApiKey: StringProperty = azureRoot.string("apiKey")
    val azureEndpoint: StringProperty = azureRoot.string("endpoint")
    val azureDeployment: StringProperty = azureRoot.string("deployment")

    // Anthropic
    val anthropicRoot: RootProperty<*> = LlmRootProperty(AiDi.anthropicProvider.id)
    val anthropicApiKey: StringProperty = anthropicRoot.string("apiKey")
    val anthropicModel: StringProperty = anthropicRoot.string("model")

    // Deep Seek
    val deepSeekRoot: RootProperty<*> = LlmRootProperty(AiDi.deepSeekProvider.id)
    val deepSeekApiKey: StringProperty = deepSeekRoot.string("apiKey")
    val deepSeekModel: StringProperty = deepSeekRoot.string("model")

    // Google Gemini
    val geminiRoot: RootProperty<*> = LlmRootProperty(AiDi.geminiProvider.id)
    val geminiApiKey: StringProperty = geminiRoot.string("apiKey")
    val geminiModel: StringProperty = geminiRoot.string("model")

    // Grok
    val grokRoot: RootProperty<*> = LlmRootProperty(AiDi.grokProvider.id)
    val grokApiKey: StringProperty = grokRoot.string("apiKey")
    val grokModel: StringProperty = grokRoot.string("model")

    // Mistral
    val mistralRoot: RootProperty<*> = LlmRootProperty(AiDi.mistralProvider.id)
    val mistralApiKey: StringProperty = mistralRoot.string("apiKey")
    val mistralModel: StringProperty = mistralRoot.string("model")

    // OpenAI
    val openAiRoot: RootProperty<*> = LlmRootProperty(AiDi.openAiProvider.id)
    val openAiApiKey: StringProperty = openAiRoot.string("apiKey")
    val openAiModel: StringProperty = openAiRoot.string("model")
    /**
     * Temperature is the only double setting here, bounded between 0.0 and 1.0 by the arguments
     * given to double().
     */
    val openAiTemperature: DoubleProperty = openAiRoot.double("temperature", 0.0, 1.0)

    // Ollama (не использует apiKey)
    val ollamaRoot: RootProperty<*> = LlmRootProperty(AiDi.ollamaProvider.id)
    /**
     * The second argument is the default, so a server on the local machine is reached without any
     * entry from the user.
     */
    val ollamaEndpoint: StringProperty = ollamaRoot.string("endpoint", "http://localhost:11434")
    val ollamaModel: StringProperty = ollamaRoot.string("model")

    // Subscription
    val subscriptionRoot: RootProperty<*> = LlmRootProperty(AiDi.subscriptionProvider.id)
    /**
     * Only a model is stored for this provider; its key is fetched from Keys each time a config is
     * built.
     */
    val subscriptionModel: StringProperty = subscriptionRoot.string("model")

    /**
     * Kotlin runs this block after the property initializers written above it, so every model
     * property already exists when bindModels reads it; moving the block higher would hand it
     * uninitialized fields.
     */
    init {
        azureRoot.register()
        // Model properties offer the models listed by their provider
        bindModels(ollamaModel, AiDi.ollamaProvider)
        bindModels(anthropicModel, AiDi.anthropicProvider)
        bindModels(deepSeekModel, AiDi.deepSeekProvider)
        bindModels(geminiModel, AiDi.geminiProvider)
        bindModels(grokModel, AiDi.grokProvider)
        bindModels(mistralModel, AiDi.mistralProvider)
        bindModels(openAiModel, AiDi.openAiProvider)
        bindModels(ollamaModel, AiDi.ollamaProvider)
        bindModels(subscriptionModel, AiDi.subscriptionProvider)
    }

    /**
     * Gives null for a null or unknown provider instead of throwing, so callers can test whether a
     * settings root exists.
     */
    fun rootFor(provider: AiProvider?): RootProperty<*>? = when (provider) {
        is AzureOpenAiAiProvider -> azureRoot
        is OpenAiAiProvider -> openAiRoot
        is AnthropicAiProvider -> anthropicRoot
        is DeepSeekAiProvider -> deepSeekRoot
        is GeminiAiProvider -> geminiRoot
        is GrokAiProvider -> grokRoot
        is MistralAiProvider -> mistralRoot
        is OllamaAiProvider -> ollamaRoot
        is SubscriptionAiProvider -> subscriptionRoot
        else -> null
    }

    /**
     * Leaves the judgement to the provider's own check; an unsupported provider throws here by way
     * of buildProviderConfig.
     */
    fun isComplete(provider: AiProvider) = provider.isConfigComplete(buildProviderConfig(provider))

    /**
     * Each branch fills only the fields its provider uses and leaves the rest to
     * AiProviderConfig's defaults: an Ollama provider gets an endpoint and a model with no key,
     * and a subscription provider gets just the key.
     */
    fun buildProviderConfig(provider: AiProvider?): AiProviderConfig = when (provider) {
        is AzureOpenAiAiProvider -> AiProviderConfig(
            azureApiKey.value(),
            endpointUrl = azureEndpoint.value(),
            deployment = azureDeployment.value()
        )
        is OpenAiAiProvider -> AiProviderConfig(openAiApiKey.value(), openAiModel.value())
        is AnthropicAiProvider -> AiProviderConfig(anthropicApiKey.value(), anthropicModel.value())
        is DeepSeekAiProvider -> AiProviderConfig(deepSeekApiKey.value(), deepSeekModel.value())
        is GeminiAiProvider -> AiProviderConfig(geminiApiKey.value(), geminiModel.value())
        is GrokAiProvider -> AiProviderConfig(grokApiKey.value(), grokModel.value())
        is MistralAiProvider -> AiProviderConfig(mistralApiKey.value(), mistralModel.value())
        is OllamaAiProvider -> AiProviderConfig(
            endpointUrl = ollamaEndpoint.value(),
            model = ollamaModel.value()
        )
        is SubscriptionAiProvider -> AiProviderConfig(
            apiKey = Keys.subscriptionKey().get()
        )
        else -> throw IllegalArgumentException("Unsupported LLM provider: ${provider?.javaClass}")
    }
}
