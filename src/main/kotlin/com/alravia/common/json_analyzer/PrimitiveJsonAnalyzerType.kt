/*
 * Scalar shapes; a non-null scalar merged with a different non-null shape yields mixed.
 */
package com.alravia.common.json_analyzer

sealed interface PrimitiveJsonAnalyzerType : JsonAnalyzerType
