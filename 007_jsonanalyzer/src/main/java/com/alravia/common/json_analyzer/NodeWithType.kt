/*
 * Pairs a Jackson node with its inferred type so object fields can be merged later.
 */
package com.alravia.common.json_analyzer

internal data class NodeWithType(val node: com.fasterxml.jackson.databind.JsonNode, val nodeType: JsonNode)
