package com.alravia.dbs.diagram.model

import com.alravia.dbs.dialogs.layout.WorkspaceWindow
import com.alravia.dbs.sys.dock.DockSide
import com.alravia.dbs.sys.dock.DockableNode
import com.alravia.dbs.sys.fx.glyph.Glyph
import com.alravia.dbs.sys.icons.IconFactory
import javafx.scene.Node
import javafx.scene.Scene
import javafx.scene.layout.Region

/**
 * A tool of a workspace window, docked beside the diagrams: the AI assistant, the form player,
 * a web page. Every member has a default, so a tool says only what differs: its workspace, and its
 * name, glyph or icon path, dock place, unit and state as it has them.
 */
interface FxToolEditor : DockableNode, WorkspaceWindow {

    override val dockId: String get() = "tool-" + getEditorName()
    override val dockSide: DockSide get() = DockSide.CENTER
    override val title: String get() = getEditorName()

    /**
     * The glyph, else the image of the icon path, else nothing.
     */
    override val icon: Node
        get() = getGlyph()?.create() ?: getIconPath()?.let { IconFactory.create(it).createNode() } ?: Region()

    /**
     * The unit the tool works on, if any.
     */
    val unit: Unit? get() = null

    fun getAbstractUnit(): AbstractUnit? = null

    fun getEditorName(): String = javaClass.simpleName

    fun getGlyph(): Glyph? = null

    fun getIconPath(): String? = null

    fun isAvailableIn(scene: Scene): Boolean = true

    fun isClosable(): Boolean = closable

    fun canClose(): Boolean = true

    fun canDetach(): Boolean = true

    fun isEditable(): Boolean = false

    fun isModified(): Boolean = false

    fun addDiagramPane() {}

    fun removeDiagramPane() {}

    fun onActivate() {}

    fun onActivated() {}

    fun onDeactivated() {}

    fun onShow() {}

    fun onHide() {}

    fun onVisibilityChanged(visible: Boolean) {}

    fun refresh() {}

    fun save(doCommit: Boolean) {}

    fun saveState() {}

    fun closeConnections() {}

    fun undo(forRedo: Boolean) {}

    fun zoom(delta: Int) {}

    fun dispose() {}
}
