/*
 * Root of the sealed shape hierarchy that JsonAnalyzer builds and merges.
 */
package com.alravia.common.json_analyzer

sealed interface JsonAnalyzerType
