/*
 * Lists OpenAI chat models by calling the provider's /v1/models endpoint, or falls back to Spring
 * AI's OpenAiApi.ChatModel enum if that call throws. The chain runs from getChatModels to
 * getChatModelsFromApi to getModelsUsingHttp, with filtering by isChatModel along the way. The
 * constructor values set the bearer key, proxy and certificate handling used on every request.
 */
package com.alravia.common.ai.model_enumerator.openai

import com.alravia.common.ai.OpenAiProviderType
import com.alravia.common.ai.auth.OpenAiCredentials
import com.alravia.common.ai.model_enumerator.ModelEnumerator
import com.alravia.common.ai.model_enumerator.ModelInfo
import com.alravia.common.ai.net.Proxy
import com.alravia.common.ai.net.WebClientBuilderFactory
import com.alravia.common.logging.logger.SmartLogger
import java.time.Instant
import java.time.ZoneOffset
import org.apache.logging.log4j.LogManager
import org.springframework.ai.openai.api.OpenAiApi
import org.springframework.core.ParameterizedTypeReference
import org.springframework.http.HttpStatus
import org.springframework.http.MediaType

class OpenaiModelEnumerator(
    private val credentials: OpenAiCredentials,
    private val proxy: Proxy,
    private val trustAllCertificates: Boolean
) : ModelEnumerator {

    override fun getChatModels(): List<ModelInfo> {
        // Only an exception falls back to the enum list. A null response, a non-200 status or a
        // null body yields an empty list, which is returned as is.
        return getChatModelsFromApi() ?: getHardcodedChatModels()
    }

    private fun getChatModelsFromApi(): List<ModelInfo>? {
        return try {
            val allModels = getModelsUsingHttp()
            allModels
                .filter { isChatModel(it) }
                .map { ModelInfo(
                    name = it.id,
                    it.id,
                    Instant.ofEpochSecond(it.created)
                        .atZone(ZoneOffset.UTC)
                        .toLocalDateTime()) }
        } catch (e: Exception) {
            // Catching Exception turns network, decoding and status errors into null, which the
            // caller replaces with the enum list.
            LOGGER.error(e){"Failed to retrieve chat models from API, falling back to hardcoded models."}
            null
        }
    }

    private fun getHardcodedChatModels(): List<ModelInfo> =
        OpenAiApi.ChatModel.entries.map { ModelInfo (name = it.value, it.value, null  ) }

    private fun isChatModel(model: OpenAiModelInfo): Boolean {
        val modelId = model.id
        // This is a prefix match only, so any id starting with o1, o3 or o4, such as o3-mini,
        // counts as a chat model.
        return modelId.startsWith("chatgpt-") ||
               modelId.startsWith("gpt-") ||
               modelId.startsWith("o1") ||
               modelId.startsWith("o3") ||
               modelId.startsWith("o4")
    }

    private fun getModelsUsingHttp(): List<OpenAiModelInfo> {
        val client = WebClientBuilderFactory.createWebClientBuilder(proxy, trustAllCertificates).build()
        
        // The call to block() waits on the calling thread, so this method is synchronous.
        val response = client.get()
            .uri("${OpenAiProviderType.baseUrl}/v1/models")
            .header("Authorization", "Bearer ${credentials.apiKey}")
            .accept(MediaType.APPLICATION_JSON)
            .retrieve()
            .toEntity(object : ParameterizedTypeReference<OpenAiModelListResponse>() {})
            .block()

        if (response == null) {
            LOGGER.error{"Failed to retrieve models from OpenAI: response is null" }
            return emptyList()
        }
        // retrieve() raises an error for 4xx and 5xx statuses, so this check only sees other
        // non-200 codes, such as 204.
        if (response.statusCode.value() != HttpStatus.OK.value()) {
            LOGGER.error{"Failed to retrieve models from OpenAI: HTTP ${response.statusCode}" }
            return emptyList()
        }
        
        val body = response.body
        if (body == null) {
            LOGGER.error{ "Failed to retrieve models from OpenAI: response body is null" }
            return emptyList()
        }
        
        return body.data.sortedBy { it.id }
    }


    companion object {
        private val LOGGER = SmartLogger(LogManager.getLogger(OpenaiModelEnumerator::class.java))
    }
}
