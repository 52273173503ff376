/*
 * Shape for JSON text nodes, whatever their content or length.
 */
package com.alravia.common.json_analyzer

object StringJsonAnalyzerType : PrimitiveJsonAnalyzerType { override fun toString()="string" }
