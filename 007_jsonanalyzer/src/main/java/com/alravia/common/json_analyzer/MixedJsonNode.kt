/*
 * Singleton result when merged values disagree; during merges it absorbs any other type.
 */
package com.alravia.common.json_analyzer

object MixedJsonNode : ContainerJsonNode {
    override fun toString() = "mixed"
}
