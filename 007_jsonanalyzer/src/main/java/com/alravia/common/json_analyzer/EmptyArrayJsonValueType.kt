package com.alravia.common.json_analyzer

/**
 * We cannot merge two empty arrays and know what type of values should be inside.
 * But it's needed for proper merge in case first or second array contains an entry.
 */
object EmptyArrayJsonValueType : ArrayJsonNode {
    override fun toString() = "emptyArray()"
}
