/*
 * Adds a right-side dock panel titled AI Assistant whose content is a fixed placeholder label,
 * with its own id and an icon rebuilt on each read.
 */
package com.alravia.dbs.diagram.fx

import com.alravia.dbs.sys.dock.DockSide
import com.alravia.dbs.sys.dock.FxDockable
import com.alravia.dbs.sys.icons.BootstrapIcons

import javafx.scene.Node
import javafx.scene.control.Label

class AiAssistantDockable : FxDockable {
    override val id = FxDockable.Companion.newId()
    override val side = DockSide.RIGHT
    override val title = "AI Assistant"
    /**
     * getContent returns this same Label each time, so the panel reuses one node.
     */
    val label = Label("AI")
    override var isActive = false
    /**
     * A custom getter, so each read builds a new styled icon instead of storing one.
     */
    override val icon get() = BootstrapIcons.aiIcon().style()
    override fun getContent(): Node? = label
}
