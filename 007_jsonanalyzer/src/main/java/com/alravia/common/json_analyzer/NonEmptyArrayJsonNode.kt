/*
 * Array type holding a single item type; two of them are equal when their item types are equal.
 */
package com.alravia.common.json_analyzer

data class NonEmptyArrayJsonNode(val itemType: JsonNode) : ArrayJsonNode {
    override fun toString() = "Array($itemType)"
}
