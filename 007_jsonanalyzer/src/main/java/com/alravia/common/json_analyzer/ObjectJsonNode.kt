/*
 * Object type mapping field names to types; equality ignores field order, while printing keeps it.
 */
package com.alravia.common.json_analyzer

data class ObjectJsonNode(
    val fields: Map<String, JsonNode>,
) : ContainerJsonNode {
    override fun toString() = "Object(${fields.entries.joinToString(",") { "${it.key}: ${it.value}" }})"
}
