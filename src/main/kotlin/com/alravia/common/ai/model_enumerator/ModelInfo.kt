/*
 * Holds one listed model's names and optional UTC creation time.
 */
package com.alravia.common.ai.model_enumerator

import java.time.LocalDateTime

data class ModelInfo(
    val name: String,
    val displayName: String,
    val createdAtUtc: LocalDateTime?
)
