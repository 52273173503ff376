/*
 * Catch-all for conflicting values; merging anything into mixed stays mixed.
 */
package com.alravia.common.json_analyzer

object MixedJsonAnalyzerType : ContainerJsonAnalyzerType {
    override fun toString() = "mixed"
}
