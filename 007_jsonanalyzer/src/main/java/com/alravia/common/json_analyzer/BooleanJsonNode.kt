/*
 * Singleton type for JSON true or false, printed as boolean.
 */
package com.alravia.common.json_analyzer

object BooleanJsonNode : PrimitiveJsonNode {
    override fun toString() = "boolean"
}
