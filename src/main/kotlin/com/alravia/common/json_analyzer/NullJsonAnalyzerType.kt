/*
 * Null shape; mergeTypes treats it as absent, keeping the other side's shape.
 */
package com.alravia.common.json_analyzer

object NullJsonAnalyzerType : PrimitiveJsonAnalyzerType { override fun toString()="null" }
