/*
 * Marks array shapes: the empty-array singleton or a typed non-empty array.
 */
package com.alravia.common.json_analyzer

sealed interface ArrayJsonAnalyzerType : ContainerJsonAnalyzerType
