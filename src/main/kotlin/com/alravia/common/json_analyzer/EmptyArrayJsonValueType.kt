/*
 * Zero-element array shape; merging absorbs it into any non-empty array shape.
 */
package com.alravia.common.json_analyzer

object EmptyArrayJsonValueType : ArrayJsonAnalyzerType {
    override fun toString() = "emptyArray()"
}
