/*
 * Array shape with one item shape; differing item shapes merge to Array(mixed).
 */
package com.alravia.common.json_analyzer

data class NonEmptyArrayJsonAnalyzerType(val itemType: JsonAnalyzerType) : ArrayJsonAnalyzerType {
    override fun toString() = "Array($itemType)"
}
