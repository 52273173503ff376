/*
 * Supertype of the four scalar types: string, number, boolean and null.
 */
package com.alravia.common.json_analyzer

sealed interface PrimitiveJsonNode : JsonNode
