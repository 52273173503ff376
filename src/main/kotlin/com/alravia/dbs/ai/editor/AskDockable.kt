/*
 * Puts the editor's progress bar, input area and toolbar into one dockable panel in the centre
 * slot, so the editor's dock branch can show the ask controls as a single pane.
 */
package com.alravia.dbs.ai.editor

import com.alravia.dbs.sys.dock.DockSide
import com.alravia.dbs.sys.dock.DockableNode
import com.alravia.dbs.sys.icons.BootstrapIcons
import javafx.scene.Node
import javafx.scene.layout.VBox

class AskDockable(
    editor: FxAiEditor
) : DockableNode {

    override val dockId: String = DockableNode.nextId()
    override val dockSide: DockSide = DockSide.CENTER
    override val title: String = "Ask"

    override val node: Node get() = content

    override var collapsed: Boolean = false

    override var floating: Boolean = false

    override val icon: Node get() = BootstrapIcons.askIcon().createNode()

    /**
     * These nodes belong to the editor, and a JavaFX node has only one parent, so building a
     * second AskDockable for the same editor would take them out of the first.
     */
    override val content = VBox(
        editor.progressBar,
        editor.inputArea,
        editor.createToolBar()
    )

}
