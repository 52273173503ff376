/*
 * Type for JSON null, which any other type replaces when merged.
 */
package com.alravia.common.json_analyzer

object NullJsonNode : PrimitiveJsonNode {
    override fun toString() = "null"
}
