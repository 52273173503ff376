/*
 * Lists the chat models an Anthropic account can use, preferring a live call to the models
 * endpoint over the Spring AI ChatModel enum. getChatModels asks getChatModelsFromApi, which
 * fetches entries through getModelsUsingHttp and turns each into a ModelInfo with a UTC creation
 * time. Any exception on that path yields null, which selects the enum list instead.
 */
package com.alravia.common.ai.model_enumerator.anthropic

import com.alravia.common.ai.AnthropicProviderType
import com.alravia.common.ai.auth.AnthropicCredentials
import com.alravia.common.ai.model_enumerator.ModelEnumerator
import com.alravia.common.ai.model_enumerator.ModelInfo
import com.alravia.common.ai.net.Proxy
import com.alravia.common.ai.net.WebClientBuilderFactory
import com.alravia.common.logging.logger.SmartLogger
import java.time.ZoneOffset
import org.apache.logging.log4j.LogManager
import org.springframework.ai.anthropic.api.AnthropicApi
import org.springframework.core.ParameterizedTypeReference
import org.springframework.http.HttpStatus
import org.springframework.http.MediaType
import org.springframework.http.ResponseEntity
import org.springframework.web.reactive.function.client.WebClient

internal class AnthropicModelEnumerator(
    private val credentials: AnthropicCredentials,
    private val proxy: Proxy,
    private val trustAllCertificates: Boolean
): ModelEnumerator {
    companion object {
        private val LOGGER = SmartLogger(LogManager.getLogger(AnthropicModelEnumerator::class.java))
    }

    override fun getChatModels(): List<ModelInfo> {
        // The Elvis operator switches to the enum list only on null, and getChatModelsFromApi
        // returns null only after an exception.
        return getChatModelsFromApi() ?: getHardcodedChatModels()
    }

    private fun getChatModelsFromApi(): List<ModelInfo>? {
        return try {
            // The timestamp keeps its instant but loses its zone, so 2024-06-20T10:00+02:00
            // becomes 2024-06-20T08:00.
            getModelsUsingHttp().map { ModelInfo(it.id, it.displayName, it.createdAt.withZoneSameInstant(ZoneOffset.UTC).toLocalDateTime())
            }
        } catch (e: Exception) {
            LOGGER.error(e) { "Failed to retrieve chat models from API, falling back to hardcoded models." }
            null
        }
    }

    private fun getHardcodedChatModels(): List<ModelInfo> {
        return AnthropicApi.ChatModel.entries.map {
            // The enum holds no display name or creation time, so the model id fills both name
            // fields and the date is null.
            ModelInfo(it.value, it.value, null)
        }
    }

    private fun  getModelsUsingHttp(): List<AnthropicModelInfo> {
        // A new client is built on each call, using the configured proxy and certificate setting.
        val client = WebClientBuilderFactory.createWebClientBuilder(proxy, trustAllCertificates).build()
        // block() makes the reactive request synchronous; the two headers carry the API version
        // and the account key.
        val response: ResponseEntity<AnthropicModelListResponse>? = client.get().uri("${AnthropicProviderType.baseUrl}/v1/models")
            .header("Anthropic-Version", "2023-06-01")
            .header("X-Api-Key", credentials.apiKey)
            .accept(MediaType.APPLICATION_JSON).retrieve()
            .toEntity(object : ParameterizedTypeReference<AnthropicModelListResponse>() {})
            .block()
        if (response == null) {
            LOGGER.error {"Failed to retrieve models from Anthropic: response is null"}
            return emptyList()
        }
        // retrieve() already raises an exception for 4xx and 5xx statuses, so this check covers
        // other non-200 codes.
        if (response.statusCode.value() != HttpStatus.OK.value()) {
            LOGGER.error { "Failed to retrieve models from Anthropic: HTTP ${response.statusCode}" }
            return emptyList()
        }
        val responseBody = response.body
        if (responseBody == null) {
            LOGGER.error { "Failed to retrieve models from Anthropic: response body is null" }
            return emptyList()
        }
        // Sorting by id gives callers a stable order.
        return responseBody.data.sortedBy { it.id }
    }
}
