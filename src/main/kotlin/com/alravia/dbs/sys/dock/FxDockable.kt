package com.alravia.dbs.sys.dock

import javafx.scene.Node
import java.util.concurrent.atomic.AtomicInteger

/** A panel of the docking layout: its id, side, title, icon and content, and whether it is the active one. */
interface FxDockable {
    val id: String
    val side: DockSide
    val title: String
    val icon: Node?
    var isActive: Boolean

    fun getContent(): Node?

    companion object {
        private val ids = AtomicInteger()

        /** An id not given before in this run. */
        @JvmStatic
        fun newId(): String = "fx-dockable-" + ids.incrementAndGet()
    }
}
