/*
 * Marker supertype for the two array shapes: empty, and non-empty with an item type.
 */
package com.alravia.common.json_analyzer

sealed interface ArrayJsonNode : ContainerJsonNode
