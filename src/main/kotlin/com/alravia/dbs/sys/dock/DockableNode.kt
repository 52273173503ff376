package com.alravia.dbs.sys.dock

import javafx.scene.Node
import java.util.concurrent.atomic.AtomicInteger

/**
 * A pane that a dock branch shows under a header of its icon and title. Its node is [content], which
 * is the object itself ([self]) unless it says otherwise.
 */
interface DockableNode {
    val dockId: String
    val dockSide: DockSide
    val title: String
    val icon: Node

    val self: Any get() = this
    val content: Node get() = self as Node
    val node: Node get() = content

    val closable: Boolean get() = true
    val isCloseable: Boolean get() = closable

    var floating: Boolean
        get() = false
        set(value) {}
    val isFloating: Boolean get() = floating

    /** A collapsed dockable shows only its header. */
    var collapsed: Boolean
        get() = false
        set(value) {}
    val isCollapsed: Boolean get() = collapsed

    companion object {
        private val ids = AtomicInteger()

        /** A dock id not given before in this run. */
        @JvmStatic
        fun newId(): String = "dockable-" + ids.incrementAndGet()

        @JvmStatic
        fun newDockId(): String = newId()

        @JvmStatic
        fun nextId(): String = newId()
    }
}
