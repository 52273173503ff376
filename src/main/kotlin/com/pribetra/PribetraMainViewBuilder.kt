/*
 * Builds the main window content as a VBox with a menu bar above a tree view of the project.
 * createProjectTree wraps the model's project in a PribetraProjectTreeItem, which builds the whole
 * item tree recursively, and installs a cell factory that picks each row's text and icon from the
 * node's type. The exit callback travels from buildView through buildMenuBar to handleExit, which
 * runs it when the Exit item is chosen.
 */
package com.pribetra

import com.pribetra.units.FeatureParentNode
import com.pribetra.units.PribetraProjectNode
import com.alravia.dbs.diagram.model.AbstractUnit
import com.alravia.dbs.sys.icons.IconFactory
import javafx.event.ActionEvent
import javafx.scene.Node
import javafx.scene.Parent
import javafx.scene.control.Menu
import javafx.scene.control.MenuBar
import javafx.scene.control.MenuItem
import javafx.scene.control.TreeCell
import javafx.scene.control.TreeItem
import javafx.scene.control.TreeView
import javafx.scene.layout.Priority
import javafx.scene.layout.VBox
import javafx.util.Callback

object PribetraMainViewBuilder {
    fun buildView(model: PribetraMainModel, onExit: () -> Unit): Parent {
        val projectTree = createProjectTree(model)
        // Lets the tree take all extra vertical space while the menu bar keeps its preferred
        // height.
        VBox.setVgrow(projectTree, Priority.ALWAYS)
        val menuBar = buildMenuBar(onExit = onExit)

        return VBox(menuBar, projectTree)
    }

    private fun buildMenuBar(onExit: () -> Unit): Node {
        val fileMenu = Menu("File")
        val exit = MenuItem("Exit")
        exit.setOnAction { event: ActionEvent -> handleExit(onExit, event) }
        fileMenu.items.addAll(exit)

        return MenuBar(fileMenu)
    }

    private fun createProjectTree(model: PribetraMainModel): Node {
        val treeView = TreeView<PribetraProjectNode>()

        val rootTreeItem = PribetraProjectTreeItem(model.project)
        treeView.root = rootTreeItem
        treeView.cellFactory = Callback { tv -> createTreeCell(tv) }

        return treeView

    }

    /**
     * The whole subtree is created once in init, so nodes added to a unit with addTest afterwards
     * never appear under an existing item.
     */
    class PribetraProjectTreeItem(value: PribetraProjectNode): TreeItem<PribetraProjectNode>(value) {
        private val childItems = mutableListOf<PribetraProjectTreeItem>()

        init {
            if (value is FeatureParentNode) {
                for (child in value.children) {
                    // The cast fails if a child is a TreeUnit that is not a PribetraProjectNode.
                    val childItem = PribetraProjectTreeItem(child as PribetraProjectNode)
                    childItems.add(childItem)
                    this.children.add(childItem)
                }
            }
        }


    }
    private fun handleExit(onExit: () -> Unit, event: ActionEvent) {
        onExit()
    }

    private fun createTreeCell(view: TreeView<PribetraProjectNode>): TreeCell<PribetraProjectNode> {
        return object : TreeCell<PribetraProjectNode>() {
            override fun updateItem(node: PribetraProjectNode?, empty: Boolean) {
                super.updateItem(node, empty)
                // Cells are reused for different rows, so text, icon and tooltip are cleared
                // first; an empty or reused cell would otherwise keep the previous row's content.
                graphic = null
                text = null
                tooltip = null
                if (empty) {
                    return
                }
                // The project and features match this branch first, so they get folder icons
                // instead of their own getIcon; a PribetraTest, not being a FeatureParentNode,
                // falls to the AbstractUnit branch.
                if (node is FeatureParentNode) {
                    text = node.name
                    val treeItem = treeItemProperty().value
                    // The folder icon reflects the expansion state at the moment the cell is
                    // updated.
                    val icon = if (treeItem.isExpanded) IconFactory.create("icons/folder-expanded.png") else IconFactory.create("icons/folder.png")
                    graphic = icon.createNode()
                } else if (node is AbstractUnit) {
                    text = node.toString()
                    if (node.isVirtual) {
                        graphic = IconFactory.create("icons/virtual.png").createNode()
                    } else {
                        graphic = node.icon.createNode()
                    }
                }

            }
        }

    }
}
