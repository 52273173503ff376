/*
 * Holds one model-list entry; Jackson maps the snake_case keys display_name and created_at onto
 * these properties.
 */
package com.alravia.common.ai.model_enumerator.anthropic

import com.fasterxml.jackson.annotation.JsonProperty
import java.time.ZonedDateTime

class AnthropicModelInfo(val id: String,
                         @JsonProperty("display_name") val displayName: String,
                         @JsonProperty("created_at") val createdAt: ZonedDateTime)
