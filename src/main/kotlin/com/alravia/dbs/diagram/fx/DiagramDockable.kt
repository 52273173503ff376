/*
 * Wraps a caller-supplied AnchorPane as the center dock panel titled Diagram; that pane is
 * returned as content, so the caller keeps building and filling it.
 */
package com.alravia.dbs.diagram.fx

import com.alravia.dbs.sys.dock.DockSide
import com.alravia.dbs.sys.dock.FxDockable
import com.alravia.dbs.sys.icons.BootstrapIcons

import javafx.scene.Node
import javafx.scene.layout.AnchorPane

class DiagramDockable(val pane: AnchorPane) : FxDockable {
    /**
     * Each instance asks the companion for a new id rather than sharing a constant one.
     */
    override val id = FxDockable.Companion.newId()
    override val side = DockSide.CENTER
    override val title = "Diagram"
    override var isActive = false
    override val icon get() = BootstrapIcons.diagramIcon().style()
    override fun getContent(): Node? = pane
}
