/*
 * A fixed-capacity FIFO that keeps the newest maxSize items in insertion order.
 */
package com.alravia.common.logging.log4j2_plugins.in_memory_appender

class CircularBuffer<T>(private val maxSize: Int) {

    private val _items: ArrayDeque<T> = ArrayDeque()
    val items: List<T> get() = _items

    fun add(item: T) {
        // For example, with maxSize 2 holding a and b, adding c drops a.
        if (_items.size >= maxSize) {
            _items.removeFirst()
        }
        _items.addLast(item)
    }

    fun clear() {
        _items.clear()
    }
}
