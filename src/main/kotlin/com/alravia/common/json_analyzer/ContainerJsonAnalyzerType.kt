/*
 * Groups non-scalar shapes: arrays, objects and the mixed result of conflicts.
 */
package com.alravia.common.json_analyzer

sealed interface ContainerJsonAnalyzerType : JsonAnalyzerType
