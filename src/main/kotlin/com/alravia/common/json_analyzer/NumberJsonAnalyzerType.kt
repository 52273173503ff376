/*
 * Number shape for every Jackson numeric node, integer or floating.
 */
package com.alravia.common.json_analyzer

object NumberJsonAnalyzerType : PrimitiveJsonAnalyzerType { override fun toString()="number" }
