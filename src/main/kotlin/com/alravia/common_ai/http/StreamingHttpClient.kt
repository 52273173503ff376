package com.alravia.common_ai.http

import com.alravia.common_ai.provider.AiProviderException
import io.ktor.client.HttpClient
import io.ktor.client.request.accept
import io.ktor.client.request.header
import io.ktor.client.request.preparePost
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsChannel
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.content.TextContent
import io.ktor.http.isSuccess
import io.ktor.utils.io.readUTF8Line
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject

/**
 * POSTs a JSON request and reads the reply as server-sent events, over the providers' shared client.
 */
class StreamingHttpClient(private val httpClient: HttpClient) {

    /**
     * Hands each event's name (null when it has none) and data to [onEvent] as it arrives, until the
     * server ends the reply. A reply that is not a success throws [AiProviderException] with the
     * provider's own error message.
     */
    suspend fun postEvents(url: String, headers: Map<String, String>, body: String, onEvent: (String?, String) -> Unit) {
        httpClient.preparePost(url) {
            headers.forEach { (name, value) -> header(name, value) }
            accept(ContentType.Text.EventStream)
            setBody(TextContent(body, ContentType.Application.Json))
        }.execute { response ->
            if (!response.status.isSuccess()) {
                throw AiProviderException(response.status.value, errorMessage(response.bodyAsText(), response.status.toString()))
            }
            val channel = response.bodyAsChannel()
            var event: String? = null
            val data = StringBuilder()
            while (true) {
                val line = channel.readUTF8Line() ?: break
                when {
                    line.isEmpty() -> {
                        if (data.isNotEmpty()) onEvent(event, data.toString())
                        event = null
                        data.clear()
                    }
                    line.startsWith("event:") -> event = line.substring(6).trim()
                    line.startsWith("data:") -> data.append(if (data.isEmpty()) "" else "\n").append(line.substring(5).trim())
                }
            }
            if (data.isNotEmpty()) onEvent(event, data.toString())
        }
    }

    companion object {
        /** The message of an error reply (`{"error": {"message": …}}`, `{"error": "…"}` or `{"message": …}`), else its text. */
        fun errorMessage(body: String, status: String): String {
            val json = runCatching { Json.parseToJsonElement(body).jsonObject }.getOrNull() ?: return body.ifBlank { status }
            val error = json["error"]
            val message = (error as? JsonObject)?.get("message") ?: error ?: json["message"]
            return (message as? JsonPrimitive)?.content ?: body
        }
    }
}
