package com.alravia.dbs.config.system

import com.alravia.common.ai.AiProviderType
import com.alravia.common.ai.AnthropicProviderType
import com.alravia.common.ai.AzureOpenAiProviderType
import com.alravia.common.ai.DeepSeekProviderType
import com.alravia.common.ai.GoogleGenAiProviderType
import com.alravia.common.ai.OpenAiProviderType
import com.alravia.common.ai.auth.AiProviderCredentials
import com.alravia.common.ai.auth.AnthropicCredentials
import com.alravia.common.ai.auth.AzureOpenAiCredentials
import com.alravia.common.ai.auth.DeepSeekAiCredentials
import com.alravia.common.ai.auth.GoogleGenAiCredentials
import com.alravia.common.ai.auth.OpenAiCredentials
import com.alravia.dbs.ai.engine.AiConfigStore
import com.alravia.dbs.config.model.IntProperty
import com.alravia.dbs.config.model.RootProperty
import com.alravia.dbs.config.model.StringProperty

/**
 * The general settings of the JavaFX screens, in `Configuration.properties` of the user's config folder.
 */
object Configuration {
    @JvmField
    val root: RootProperty<Configuration> = RootProperty(Configuration::class.java, "Configuration", false).register()

    /** The AI assistant's system message; "\$dbms" stands for the project's database. */
    @JvmField
    val aiSystemMessage: StringProperty = root.string(
        "aiSystemMessage",
        "You are an expert of \$dbms databases. Answer questions about the database schema given below; " +
            "write SQL for \$dbms in fenced code blocks."
    )

    /** The port of the web server that plays forms in the browser. */
    @JvmField
    val formsJettyPort: IntProperty = root.int("formsJettyPort", 8080)

    /**
     * The credentials of one provider of the AI library, from the assistant's settings of that
     * provider ([AiConfigStore]); null while its API key is not set.
     */
    @JvmStatic
    fun getAiCredentials(type: AiProviderType): AiProviderCredentials? {
        fun key(property: StringProperty) = property.value()?.takeIf { it.isNotBlank() }
        return when (type) {
            is OpenAiProviderType -> key(AiConfigStore.openAiApiKey)?.let { OpenAiCredentials(it) }
            is AnthropicProviderType -> key(AiConfigStore.anthropicApiKey)?.let { AnthropicCredentials(it) }
            is DeepSeekProviderType -> key(AiConfigStore.deepSeekApiKey)?.let { DeepSeekAiCredentials(it) }
            is GoogleGenAiProviderType -> key(AiConfigStore.geminiApiKey)?.let { GoogleGenAiCredentials(it) }
            is AzureOpenAiProviderType -> key(AiConfigStore.azureApiKey)?.let {
                AzureOpenAiCredentials(it, AiConfigStore.azureEndpoint.value() ?: "", AiConfigStore.azureDeployment.value())
            }
        }
    }
}
