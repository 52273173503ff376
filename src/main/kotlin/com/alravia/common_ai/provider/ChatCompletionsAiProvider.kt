/*
 * Talks to chat completions servers directly over HTTP. listModels does one GET and reads the
 * model ids from the reply's data array. stream builds a JSON request from the conversation, posts
 * it through the streaming client and parses each event as a chunk. Both calls build the address
 * and headers from the same config. Subclasses supply only the base address, and may change the
 * headers and how an error reply becomes an exception. An error reply is thrown from listModels
 * but goes to onError from stream.
 */
package com.alravia.common_ai.provider

import com.alravia.common_ai.conversation.AiConversation
import com.alravia.common_ai.http.StreamingHttpClient
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.statement.bodyAsText
import io.ktor.http.isSuccess
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import kotlin.coroutines.cancellation.CancellationException

/**
 * A provider that speaks the chat completions API that OpenAI made common: `POST <base>/chat/completions`
 * streamed as server-sent events, `GET <base>/models`, the key as a bearer token.
 */
abstract class ChatCompletionsAiProvider(
    id: String,
    private val streamingClient: StreamingHttpClient,
    private val restClient: HttpClient,
    private val json: Json
) : AiProvider(id) {

    /** The API's base address, e.g. `https://api.x.ai/v1`. */
    protected abstract fun baseUrl(config: AiProviderConfig): String

    /**
     * A null or blank key sends no Authorization header at all, so servers without keys can be
     * called with the same code.
     */
    protected open fun headers(config: AiProviderConfig): Map<String, String> =
        config.apiKey?.takeIf { it.isNotBlank() }?.let { mapOf("Authorization" to "Bearer $it") } ?: emptyMap()

    /** The exception for an error reply; the subscription tells a missing plan apart. */
    protected open fun failure(e: AiProviderException): Exception = e

    override suspend fun listModels(config: AiProviderConfig): List<String> {
        val response = restClient.get(baseUrl(config) + "/models") { headers(config).forEach { (n, v) -> header(n, v) } }
        val text = response.bodyAsText()
        if (!response.status.isSuccess()) {
            // The body is read before the status is checked so that an error reply's own text can
            // become the exception message, with the status line as the other argument. The
            // exception goes through failure like a streamed one.
            throw failure(AiProviderException(response.status.value, StreamingHttpClient.errorMessage(text, response.status.toString())))
        }
        // A reply without data, or an entry without id, throws at the !! rather than giving a
        // partial list.
        return json.parseToJsonElement(text).jsonObject["data"]!!.jsonArray.map { it.jsonObject["id"]!!.jsonPrimitive.content }
    }

    override suspend fun stream(
        config: AiProviderConfig,
        conversation: AiConversation,
        onMessage: (String) -> Unit,
        onThinking: (AiUsage) -> Unit,
        onError: (Exception) -> Unit
    ) {
        val request = buildJsonObject {
            // A blank model is left out of the request rather than sent empty.
            config.model?.takeIf { it.isNotBlank() }?.let { put("model", it) }
            put("stream", true)
            // include_usage asks for token counts, which the event handler below reads from any
            // chunk that carries usage.
            putJsonObject("stream_options") { put("include_usage", true) }
            putJsonArray("messages") {
                for (message in conversation.messages) {
                    addJsonObject {
                        // The role is sent lowercased, e.g. AiRole.USER becomes user.
                        put("role", message.role.name.lowercase())
                        put("content", message.content)
                    }
                }
            }
        }
        try {
            streamingClient.postEvents(baseUrl(config) + "/chat/completions", headers(config), request.toString()) { _, data ->
                if (data == "[DONE]") return@postEvents
                // Each event's data is one JSON chunk, and data that is not JSON throws here.
                val chunk = json.parseToJsonElement(data).jsonObject
                for (choice in chunk["choices"]?.jsonArray ?: emptyList()) {
                    // Pieces go out in choice order. A choice without delta or content, or with
                    // null content, is skipped.
                    choice.jsonObject["delta"]?.jsonObject?.get("content")?.jsonPrimitive?.contentOrNull?.let(onMessage)
                }
                (chunk["usage"] as? JsonObject)?.let {
                    // A usage object must hold both counts, or the !! throws.
                    onThinking(AiUsage(it["prompt_tokens"]!!.jsonPrimitive.long, it["completion_tokens"]!!.jsonPrimitive.long))
                }
            }
        } catch (e: AiProviderException) {
            // Error replies pass through failure so that a subclass can turn a status into its own
            // exception type.
            onError(failure(e))
        } catch (e: CancellationException) {
            // CancellationException is an Exception, so without this branch the generic catch
            // below would report cancelling as an error instead of stopping the coroutine.
            throw e
        } catch (e: Exception) {
            onError(e)
        }
    }
}
