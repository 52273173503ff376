package com.alravia.common.logging.log4j2_plugins.exception_hash_resolver

import java.nio.ByteBuffer
import kotlin.math.abs

class SimpleHasher {
    private var state: Long = 0

    /**
     * Updates the current hash state with the provided [value].
     */
    fun update(value: Int) {
        // Arithmetic is done in Long and wraps silently on overflow, as with String.hashCode.
        state = 31 * state + value
    }

    /**
     * Updates the current hash state with the hashcode of the provided [value].
     */
    fun update(value: String) {
        state = 31 * state + value.hashCode()
    }

    val hash :Long
        get() = abs(state)

    val hashAsByteArray : ByteArray
        get() = ByteBuffer.allocate(java.lang.Long.BYTES).putLong(hash).array()
}
