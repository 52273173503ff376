package com.alravia.dbs.sys.dock

import javafx.geometry.Orientation
import javafx.scene.Node
import javafx.scene.control.ContextMenu
import javafx.scene.control.Label
import javafx.scene.control.SplitPane
import javafx.scene.control.ToggleButton
import javafx.scene.layout.BorderPane
import javafx.scene.layout.HBox
import javafx.scene.layout.Priority
import javafx.scene.layout.Region

/**
 * A docking layout of split panes: the root branch holds branches, a branch holds dockables, each
 * under a header of its icon and title (a button there collapses and expands it).
 */
class FxDockManager(private val orientation: Orientation) {
    private val root = Branch(orientation)

    fun rootBranch(): Branch = root

    /**
     * A new branch inside the parent (the root when null), laid out [vertical]ly or side by side; a
     * [collapsible] branch hides while it holds no dockable, a [floatable] one lets its dockables float.
     */
    fun createBranch(parent: Branch?, vertical: Boolean, collapsible: Boolean, floatable: Boolean): Branch {
        val branch = Branch(if (vertical) Orientation.VERTICAL else Orientation.HORIZONTAL, collapsible, floatable)
        (parent ?: root).items.add(branch)
        return branch
    }

    /** Hides the collapsible branches that hold no dockable. */
    fun initialize() {
        fun holdsDockable(branch: Branch): Boolean =
            branch.items.any { it is DockPane || (it is Branch && holdsDockable(it)) }
        fun visit(branch: Branch) {
            for (item in branch.items) if (item is Branch) visit(item)
            if (branch.collapsible) {
                branch.isVisible = holdsDockable(branch)
                branch.isManaged = branch.isVisible
            }
        }
        visit(root)
    }

    /** Takes every branch and dockable out of the layout. */
    fun dispose() {
        fun clear(branch: Branch) {
            for (item in branch.items) if (item is Branch) clear(item)
            branch.items.clear()
        }
        clear(root)
    }

    class Branch(orientation: Orientation, val collapsible: Boolean = false, val floatable: Boolean = false) : SplitPane() {
        init {
            this.orientation = orientation
        }
    }

    /** A dockable in its branch: the header and the dockable's node. */
    class DockPane(val dockable: DockableNode) : BorderPane() {
        private var contextMenuFactory: ((DockableNode) -> ContextMenu)? = null

        init {
            val spacer = Region()
            HBox.setHgrow(spacer, Priority.ALWAYS)
            val collapse = ToggleButton(if (dockable.isCollapsed) "+" else "\u2212").apply {
                isSelected = dockable.isCollapsed
                setOnAction {
                    dockable.collapsed = isSelected
                    center = if (isSelected) null else dockable.node
                    text = if (isSelected) "+" else "\u2212"
                }
            }
            top = HBox(6.0, dockable.icon, Label(dockable.title), spacer, collapse).apply {
                styleClass.add("dock-header")
                alignment = javafx.geometry.Pos.CENTER_LEFT
                setOnContextMenuRequested { e ->
                    contextMenuFactory?.invoke(dockable)?.show(this, e.screenX, e.screenY)
                }
            }
            center = if (dockable.isCollapsed) null else dockable.node
            id = dockable.dockId
        }

        /** The menu that the header shows on a right click, made afresh each time. */
        fun setContextMenuFactory(factory: (DockableNode) -> ContextMenu): DockPane {
            contextMenuFactory = factory
            return this
        }
    }
}

/** Adds the dockable to the branch: at the start for TOP and LEFT, else at the end. */
fun SplitPane.addDockable(dockable: DockableNode): FxDockManager.DockPane {
    val pane = FxDockManager.DockPane(dockable)
    if (dockable.dockSide == DockSide.TOP || dockable.dockSide == DockSide.LEFT) items.add(0, pane) else items.add(pane)
    if (this is FxDockManager.Branch && collapsible) {
        isVisible = true
        isManaged = true
    }
    return pane
}

/** Shows the dockable in the branch: it takes the place of a dockable with the same dock id, else it is added. */
fun SplitPane.dock(dockable: DockableNode): FxDockManager.DockPane {
    val index = items.indexOfFirst { it is FxDockManager.DockPane && it.dockable.dockId == dockable.dockId }
    if (index < 0) return addDockable(dockable)
    val pane = FxDockManager.DockPane(dockable)
    items[index] = pane
    return pane
}

