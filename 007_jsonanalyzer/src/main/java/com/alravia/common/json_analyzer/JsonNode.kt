/*
 * Sealed root of the inferred type tree that JsonAnalyzer builds and merges.
 */
package com.alravia.common.json_analyzer

sealed interface JsonNode
