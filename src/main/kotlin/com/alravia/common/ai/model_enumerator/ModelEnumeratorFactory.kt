/*
 * Picks a ModelEnumerator implementation by provider type. Credentials, proxy and certificate
 * setting go only to enumerators whose constructors take them. The when is an expression with no
 * else branch, so it compiles only while these five types cover every AiProviderType subtype. A
 * new provider type needs a branch here.
 */
package com.alravia.common.ai.model_enumerator

import com.alravia.common.ai.AiProviderType
import com.alravia.common.ai.AnthropicProviderType
import com.alravia.common.ai.AzureOpenAiProviderType
import com.alravia.common.ai.DeepSeekProviderType
import com.alravia.common.ai.GoogleGenAiProviderType
import com.alravia.common.ai.OpenAiProviderType
import com.alravia.common.ai.auth.AiProviderCredentials
import com.alravia.common.ai.auth.AnthropicCredentials
import com.alravia.common.ai.auth.OpenAiCredentials
import com.alravia.common.ai.model_enumerator.anthropic.AnthropicModelEnumerator
import com.alravia.common.ai.model_enumerator.azure_openai.AzureOpenAiModelEnumerator
import com.alravia.common.ai.model_enumerator.deepseek.DeepSeekModelEnumerator
import com.alravia.common.ai.model_enumerator.google.GoogleGenAiModelEnumerator
import com.alravia.common.ai.model_enumerator.openai.OpenaiModelEnumerator
import com.alravia.common.ai.net.Proxy

object ModelEnumeratorFactory {

    fun createModelEnumerator(
        providerType: AiProviderType,
        credentials: AiProviderCredentials,
        proxy: Proxy,
        trustAllCertificates: Boolean
    ): ModelEnumerator {
        return when (providerType) {
            is OpenAiProviderType -> OpenaiModelEnumerator(credentials as OpenAiCredentials, proxy, trustAllCertificates)
            is AzureOpenAiProviderType -> AzureOpenAiModelEnumerator()
            is AnthropicProviderType -> AnthropicModelEnumerator(credentials as AnthropicCredentials, proxy, trustAllCertificates)
            is GoogleGenAiProviderType -> GoogleGenAiModelEnumerator()
            is DeepSeekProviderType -> DeepSeekModelEnumerator()
        }
    }

}
