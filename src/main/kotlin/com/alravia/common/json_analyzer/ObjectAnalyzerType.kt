/*
 * Object shape mapping field names to shapes, printed like Object(a: number,b: string).
 */
package com.alravia.common.json_analyzer

data class ObjectAnalyzerType(val fields: Map<String, JsonAnalyzerType>) : ContainerJsonAnalyzerType {
    override fun toString() = "Object(${fields.entries.joinToString(",") { "${it.key}: ${it.value}" }})"
}
