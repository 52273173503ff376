/*
 * Infers a structural shape for JSON text and widens it as more documents are fed in. Each analyze
 * call parses with Jackson, maps the tree recursively to shape objects, then merges that shape
 * into the one kept from earlier calls. Arrays reduce to a single item shape and objects to a
 * field map. Conflicting shapes collapse to mixed. Reading root before any successful analyze call
 * throws.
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
        /**
         * Shared by all instances; readTree throws on malformed JSON before rootType is touched.
         */
        private val objectMapper = ObjectMapper()
        /**
         * Caps distinct item shapes, not elements: the lazy scan stops once 20 different shapes
         * are collected.
         */
        private const val MAX_ARRAY_ITEMS_COUNT = 20
    }

    /**
     * Accumulated shape across analyze calls; null until the first successful call.
     */
    private var rootType: JsonAnalyzerType? = null

    fun analyze(@Language("JSON") json: String) {
        val rootNode = objectMapper.readTree(json)
        val nodeType = getNodeType(rootNode)

        // The first call stores the shape as-is, and later calls widen it, e.g. {a:1} then
        // {a:null,b:true} gives Object(a: number,b: boolean).
        this.rootType = this.rootType?.let { existingType ->
            mergeTypes(existingType, rootNode, nodeType)
        } ?: nodeType
    }

    /**
     * Other Jackson node kinds, such as binary or POJO nodes, throw.
     */
    private fun getNodeType(node: JsonNode): JsonAnalyzerType = when (node) {
        is TextNode -> StringJsonAnalyzerType
        is NumericNode -> NumberJsonAnalyzerType
        is BooleanNode -> BooleanJsonAnalyzerType
        is NullNode -> NullJsonAnalyzerType
        is ArrayNode -> getArrayNodeType(node)
        is ObjectNode -> getObjectNodeType(node)
        else -> throw IllegalArgumentException("Unsupported JSON node type: ${node::class.java}")
    }

    private fun getArrayNodeType(node: ArrayNode): ArrayJsonAnalyzerType {
        if (node.isEmpty) {
            return EmptyArrayJsonValueType
        }

        // Shapes are deduplicated by equality, so [[1],[2]] leaves one Array(number) entry and
        // returns Array(Array(number)).
        val nodesWithTypes = node
            .elements()
            .asSequence()
            .map { NodeWithType(it, getNodeType(it)) }
            .distinctBy { it.nodeType }
            .take(MAX_ARRAY_ITEMS_COUNT)
            .toList()

        if (nodesWithTypes.isEmpty()) {
            return EmptyArrayJsonValueType
        }

        if (nodesWithTypes.size == 1) {
            return NonEmptyArrayJsonAnalyzerType(nodesWithTypes[0].nodeType)
        }

        // For [[1],["a"]] this gives Array(Array(mixed)); an empty inner array fails this check
        // and falls to mixed below.
        if (nodesWithTypes.all { it.nodeType is NonEmptyArrayJsonAnalyzerType }) {
            return NonEmptyArrayJsonAnalyzerType(mergeNonEmptyArrayItems(nodesWithTypes))
        }

        // Any non-object entry next to a differing shape makes the items mixed, e.g. [1,"a"] or
        // [1,null] gives Array(mixed).
        if (nodesWithTypes.any { nodeWithType -> nodeWithType.nodeType !is ObjectAnalyzerType }) {
            return NonEmptyArrayJsonAnalyzerType(MixedJsonAnalyzerType)
        }

        // Reached only when every distinct entry is an object; their fields are unioned.
        return NonEmptyArrayJsonAnalyzerType(mergeNonEmptyArrayItems(nodesWithTypes))
    }

    private fun getObjectNodeType(node: ObjectNode): ObjectAnalyzerType {
        val fields = node
            .fields()
            .asSequence()
            .map { it.key to getNodeType(it.value) }
            .toMap()

        return ObjectAnalyzerType(fields)
    }

    /**
     * Folds entries left to right through mergeTypes, each paired with its own node; callers pass
     * at least two entries.
     */
    private fun mergeNonEmptyArrayItems(nodesWithTypes: List<NodeWithType>): JsonAnalyzerType {
        check(nodesWithTypes.isNotEmpty()) { throw RuntimeException("Cannot merge empty array items") }

        var mergedType: JsonAnalyzerType? = null

        for ((arrayItem, arrayItemType) in nodesWithTypes) {
            mergedType = mergedType?.let { mergeTypes(it, arrayItem, arrayItemType) }
                ?: arrayItemType
        }

        return mergedType!!
    }

    /**
     * Checks run in order, so null yields to the other side before any conflict turns into mixed.
     */
    private fun mergeTypes(existingType: JsonAnalyzerType, newNode: JsonNode, newType: JsonAnalyzerType): JsonAnalyzerType {
        if (existingType == newType) {
            return existingType
        }

        if (existingType is NullJsonAnalyzerType) {
            return newType
        }

        if (newType is NullJsonAnalyzerType) {
            return existingType
        }

        if (existingType is MixedJsonAnalyzerType || newType is MixedJsonAnalyzerType) {
            return MixedJsonAnalyzerType
        }

        // Shapes are unequal here, so number with string, or a scalar against a container, becomes
        // mixed.
        if (existingType is PrimitiveJsonAnalyzerType && newType is PrimitiveJsonAnalyzerType) {
            return MixedJsonAnalyzerType
        }

        if (existingType is PrimitiveJsonAnalyzerType && newType !is PrimitiveJsonAnalyzerType) {
            return MixedJsonAnalyzerType
        }

        if (existingType !is PrimitiveJsonAnalyzerType && newType is PrimitiveJsonAnalyzerType) {
            return MixedJsonAnalyzerType
        }

        if (existingType is ArrayJsonAnalyzerType && newType is ObjectAnalyzerType) {
            return MixedJsonAnalyzerType
        }

        if (existingType is ObjectAnalyzerType && newType is ArrayJsonAnalyzerType) {
            return MixedJsonAnalyzerType
        }

        // An empty array has no item shape, so the non-empty side wins either way.
        if (existingType is NonEmptyArrayJsonAnalyzerType && newType is EmptyArrayJsonValueType) {
            return existingType
        }

        if (existingType is EmptyArrayJsonValueType && newType is NonEmptyArrayJsonAnalyzerType) {
            return newType
        }

        // Item shapes are not merged recursively: Array(number) with Array(string) gives
        // Array(mixed).
        if (existingType is NonEmptyArrayJsonAnalyzerType && newType is NonEmptyArrayJsonAnalyzerType) {
            val mergedItemType = if (existingType.itemType == newType.itemType) {
                existingType.itemType
            } else {
                MixedJsonAnalyzerType
            }

            return NonEmptyArrayJsonAnalyzerType(mergedItemType)
        }

        if (existingType is ObjectAnalyzerType && newType is ObjectAnalyzerType) {
            // Keeps the existing key order and appends new keys. Shared keys recurse with the
            // matching child of newNode. A key present on only one side keeps its shape.
            val mergedFields = linkedMapOf<String, JsonAnalyzerType>().apply {
                putAll(existingType.fields)

                newType.fields.forEach { (newKey, newValue) ->
                    if (!containsKey(newKey)) {
                        put(newKey, newValue)
                    } else {
                        val existingValue = get(newKey)!!

                        put(newKey, mergeTypes(existingValue, newNode.get(newKey), newValue))
                    }
                }
            }

            return ObjectAnalyzerType(mergedFields)
        }

        throw UnsupportedOperationException("unexpected case: existingType=$existingType, newType=$newType, newNode=$newNode")
    }

    /**
     * Throws until analyze has completed at least once.
     */
    val root: JsonAnalyzerType
        get() = rootType ?: throw IllegalStateException("no root field found, did you call analyze?")
}
