/*
 * Singleton boolean shape; two booleans merge to boolean, not mixed.
 */
package com.alravia.common.json_analyzer

object BooleanJsonAnalyzerType : PrimitiveJsonAnalyzerType { override fun toString()="boolean" }
