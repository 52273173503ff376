/*
 * Type for any JSON number, integer or decimal alike, printed as number.
 */
package com.alravia.common.json_analyzer

object NumberJsonNode : PrimitiveJsonNode {
    override fun toString() = "number"
}
