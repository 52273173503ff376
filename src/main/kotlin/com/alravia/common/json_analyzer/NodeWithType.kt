/*
 * Pairs an array element with its shape so object merges can recurse.
 */
package com.alravia.common.json_analyzer

import com.fasterxml.jackson.databind.JsonNode

internal data class NodeWithType(val node: JsonNode, val nodeType: JsonAnalyzerType)
