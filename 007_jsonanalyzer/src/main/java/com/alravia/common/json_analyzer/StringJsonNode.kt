package com.alravia.common.json_analyzer

/**
 * Singleton type for JSON text values, printed as string.
 */
object StringJsonNode : PrimitiveJsonNode {
    override fun toString() = "string"
}
