/*
 * Supertype shared by object, array and mixed types, kept apart from primitives.
 */
package com.alravia.common.json_analyzer

sealed interface ContainerJsonNode : JsonNode
