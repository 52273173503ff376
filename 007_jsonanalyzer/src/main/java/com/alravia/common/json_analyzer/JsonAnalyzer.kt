/*
 * Infers a structural type for JSON documents. analyze parses text with Jackson, and getNodeType
 * maps each Jackson node to one of the sealed type objects, recursing through getArrayNodeType and
 * getObjectNodeType. mergeTypes then folds the new type into root. Arrays collapse their distinct
 * item types into one through mergeNonEmptyArrayItems, which applies the same mergeTypes rules.
 * The only state is root, so repeated analyze calls build up one combined type for every document
 * seen.
 */
package com.alravia.common.json_analyzer

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ArrayNode
import com.fasterxml.jackson.databind.node.BooleanNode
import com.fasterxml.jackson.databind.node.NullNode
import com.fasterxml.jackson.databind.node.NumericNode
import com.fasterxml.jackson.databind.node.ObjectNode
import com.fasterxml.jackson.databind.node.TextNode

import org.intellij.lang.annotations.Language

class JsonAnalyzer {

    companion object {
        private val objectMapper = ObjectMapper()
        /**
         * Caps how many distinct item types one array contributes; scanning stops once this many
         * are found.
         */
        private const val MAX_ARRAY_ITEMS_COUNT = 20
    }

    /**
     * Null until the first analyze call; afterwards it holds the merged type of every document
     * this instance has analyzed.
     */
    var root: com.alravia.common.json_analyzer.JsonNode? = null
        private set


    /**
     * A Jackson parse failure propagates before root is assigned, so root stays unchanged.
     * Example: analyzing {"a":1} then {"a":null} keeps Object(a: number), because null gives way
     * to number.
     */
    fun analyze(@Language("JSON") json: String) {
        val rootNode = objectMapper.readTree(json)
        val nodeType = getNodeType(rootNode)
        root = root?.let { mergeTypes(it, rootNode, nodeType) } ?: nodeType
    }

    private fun getNodeType(node: JsonNode): com.alravia.common.json_analyzer.JsonNode {
        // Any other Jackson node kind is rejected with IllegalArgumentException.
        return when (node) {
            is TextNode -> StringJsonNode
            is NumericNode -> NumberJsonNode
            is BooleanNode -> BooleanJsonNode
            is NullNode -> NullJsonNode
            is ArrayNode -> getArrayNodeType(node)
            is ObjectNode -> getObjectNodeType(node)
            else -> throw IllegalArgumentException("Unsupported JSON node type: ${node.javaClass}")
        }
    }

    /**
     * Element types are compared with equals, so objects with identical field maps count once,
     * while objects differing in any field stay distinct. Example: [1, 2, "x"] gives the distinct
     * types number and string, which land in the mixed branch as Array(mixed).
     */
    private fun getArrayNodeType(node: ArrayNode): ArrayJsonNode {
        if (node.isEmpty) {
            return EmptyArrayJsonValueType
        }

        // only the first MAX_ARRAY_ITEMS_COUNT items with distinct types are taken into account
        val distinctNodeTypes = node.elements().asSequence()
            .map { NodeWithType(node = it, nodeType = getNodeType(it)) }
            .distinctBy { it.nodeType }
            .take(MAX_ARRAY_ITEMS_COUNT)
            .toList()
        if (distinctNodeTypes.isEmpty()) {
            return EmptyArrayJsonValueType
        } else if (distinctNodeTypes.size == 1) {
            return NonEmptyArrayJsonNode(distinctNodeTypes[0].nodeType)
        } else {
            // Example: [[1],["a"]] folds Array(number) and Array(string) into Array(mixed), giving
            // Array(Array(mixed)).
            return if (distinctNodeTypes.all { it.nodeType is NonEmptyArrayJsonNode }) {
                // we have multiple arrays with different items, merge item types
                NonEmptyArrayJsonNode(mergeNonEmptyArrayItems(distinctNodeTypes))
            } else if (distinctNodeTypes.any { it.nodeType !is ObjectJsonNode }) {
                NonEmptyArrayJsonNode(MixedJsonNode)
            } else {
                // we have multiple objects with different fields, fix them
                NonEmptyArrayJsonNode(mergeNonEmptyArrayItems(distinctNodeTypes))
            }
        }
    }

    /**
     * Each property value is typed recursively, in the order Jackson iterates the properties.
     */
    private fun getObjectNodeType(node: ObjectNode): ObjectJsonNode =
        ObjectJsonNode(fields = node.properties().associate { it.key to getNodeType(it.value) })


    /**
     * Folds the types left to right, starting from the first. Each item's Jackson node is passed
     * along so object fields can be merged. Callers here pass only lists of two or more entries.
     */
    private fun mergeNonEmptyArrayItems(nodesWithTypes: List<NodeWithType>): com.alravia.common.json_analyzer.JsonNode {
        if (nodesWithTypes.isEmpty()) {
            throw RuntimeException("Cannot merge empty array items")
        } else {
            var type: com.alravia.common.json_analyzer.JsonNode? = null
            for ((arrayItem, arrayItemType) in nodesWithTypes) {
                type = if (type == null) {
                    arrayItemType
                } else {
                    mergeTypes(type, arrayItem, arrayItemType)
                }
            }
            return type!!
        }

    }

    /**
     * Combines two types. Equal types stay as they are, null yields to the other side, mixed
     * absorbs everything, and a primitive paired with any other non-null type becomes mixed.
     * newNode is the Jackson node that produced newType and is read only in the object case.
     */
    private fun mergeTypes(
        existingType: com.alravia.common.json_analyzer.JsonNode,
        newNode: JsonNode,
        newType: com.alravia.common.json_analyzer.JsonNode,
    ): com.alravia.common.json_analyzer.JsonNode {
        if (existingType == newType) {
            return existingType
        } else if (existingType is NullJsonNode) {
            return newType
        } else if (newType is NullJsonNode) {
            return existingType
        } else if (existingType is MixedJsonNode || newType is MixedJsonNode) {
            return MixedJsonNode
        } else if (existingType is PrimitiveJsonNode && newType is PrimitiveJsonNode) {
            // Both sides are differing non-null primitives, for example number and string.
            return MixedJsonNode // we know for sure that it's different primitive than NULL primitives
        } else if (existingType is PrimitiveJsonNode && newType !is PrimitiveJsonNode) {
            return MixedJsonNode // we know for sure that it's different primitive than NULL primitives
        } else if (existingType !is PrimitiveJsonNode && newType is PrimitiveJsonNode) {
            return MixedJsonNode // we know for sure that it's different primitive than NULL primitives
        } else if (existingType is ArrayJsonNode && newType is ObjectJsonNode) {
            return MixedJsonNode
        } else if (existingType is ObjectJsonNode && newType is ArrayJsonNode) {
            return MixedJsonNode
        } else if (existingType is NonEmptyArrayJsonNode && newType is EmptyArrayJsonValueType) {
            return existingType
        } else if (existingType is EmptyArrayJsonValueType && newType is NonEmptyArrayJsonNode) {
            return newType
        } else if (existingType is NonEmptyArrayJsonNode && newType is NonEmptyArrayJsonNode) {
            // Item types are compared, not merged recursively, so any difference becomes mixed.
            return NonEmptyArrayJsonNode(if (existingType.itemType == newType.itemType) existingType.itemType else MixedJsonNode)
        } else if (existingType is ObjectJsonNode && newType is ObjectJsonNode) {
            // Fields found only in the existing type are kept, new fields are added, and shared
            // fields are merged recursively. Example: Object(a: number) and Object(a: string, b:
            // null) give Object(a: mixed, b: null).
            val mergedFields = mutableMapOf<String, com.alravia.common.json_analyzer.JsonNode>()
            mergedFields.putAll(existingType.fields)
            for ((newKey, newValue) in newType.fields) {
                if (!mergedFields.containsKey(newKey)) {
                    mergedFields[newKey] = newValue
                    continue
                }

                val existingValue = mergedFields[newKey]!!
                // This child exists because newType was built from this same node's fields, and it
                // feeds the recursive merge.
                val node = newNode.get(newKey)

                mergedFields[newKey] = mergeTypes(existingValue, node, newValue)
            }
            return ObjectJsonNode(mergedFields)
        } else {
            throw UnsupportedOperationException("unexpected case: existingType=$existingType, newType=$newType, newNode=$newNode")
        }
    }

}
