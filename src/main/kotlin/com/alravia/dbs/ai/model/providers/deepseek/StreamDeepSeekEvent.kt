/*
 * Describes one streamed response chunk for kotlinx serialization, with each choice carrying a
 * partial delta; the fingerprint and usage fields default to null when a chunk omits them.
 */
package com.alravia.dbs.ai.model.providers.deepseek

import kotlinx.serialization.Serializable

// Response Chunk
@Serializable
data class StreamDeepSeekEvent(
    val id: String,
    val created: Long,
    val model: String,
    val system_fingerprint: String? = null,
    val choices: List<Choice>,

    val usage: DeepSeekUsage? = null,
) {
    /**
     * A missing finish_reason decodes as null.
     */
    @Serializable
    data class Choice(
        val index: Int,
        val delta: Delta,
        val finish_reason: String? = null
    )

    /**
     * Both fields are optional, so a delta with only a role or only text still decodes.
     */
    @Serializable
    data class Delta(
        val role: String? = null,

        /**
         * Text chunk
         */
        val content: String? = null
    )
}
