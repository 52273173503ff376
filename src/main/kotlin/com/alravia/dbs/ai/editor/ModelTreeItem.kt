/*
 * Keeps a JavaFX tree item in step with a tree of units and shows only the subset the dialog's
 * filter lets through. All child items live in childItems, and the visible ones are copied into
 * the JavaFX children list. Callers run syncChildren or syncTree, then updateVisibility, then
 * applyVisibility.
 */
package com.alravia.dbs.ai.editor

import com.alravia.dbs.dbms.sync.model.SyncUtil
import com.alravia.dbs.diagram.model.AbstractUnit
import com.alravia.dbs.diagram.model.TreeUnit

import javafx.scene.control.TreeItem

class ModelTreeItem( val dialog: FxAiModelSelectionDialog, unit: TreeUnit) : TreeItem<Any>(unit) {

    /**
     * Every child item in unit order, shown or not.
     */
    private val childItems: MutableList<ModelTreeItem> = ArrayList()

    // Whether this item is shown, computed by updateVisibility()
    private var visible = true

    init {
        addEventHandler(branchExpandedEvent(), BranchExpandedHandler(this))
    }

    fun syncChildren() {
        // Unit children [a,b,c] against items [a,c]: at index 1, c is not b, so an item for b is
        // inserted, giving [a,b,c]. Extra trailing items are dropped afterwards.
        childItems.removeIf { isMarkedForDeletion(it) }
        val children = (getValue() as TreeUnit).children
        for ((i, unit) in children.withIndex()) {
            if ( i < childItems.size ) {
                if ( childItems[i].value !== unit ) {
                    childItems.add(i, ModelTreeItem(dialog, unit))
                }
            } else {
                childItems.add( ModelTreeItem(dialog, unit))
            }
        }
        while ( childItems.size > children.size ) {
            childItems.removeAt(childItems.size-1)
        }
    }

    fun syncTree() {
        getValue() ?: return
        syncChildren()
        for (child in childItems) {
            child.syncTree()
        }

    }

    /**
     * A hidden unit returns false without visiting its subtree. Otherwise the item is visible if
     * it matches or any child is visible.
     */
    fun updateVisibility(): Boolean {
        if (dialog.isHidden(getValue() as TreeUnit?)) {
            visible = false
            return false
        }
        visible = false
        for (modelTreeItem in childItems) {
            if (modelTreeItem.updateVisibility()) {
                visible = true
            }
        }
        if (!visible && dialog.isMatching(getValue() as TreeUnit?)) {
            visible = true
        }
        return visible
    }

    fun applyVisibility() {
        // Drops children that are no longer in childItems. Index i then places each visible item
        // in childItems order.
        children.retainAll(childItems)
        var i = 0
        for (modelTreeItem in childItems) {
            if (modelTreeItem.visible) {
                if (!children.contains(modelTreeItem)) {
                    children.add(i, modelTreeItem)
                }
                i++
                modelTreeItem.applyVisibility()
            } else {
                children.remove(modelTreeItem)
            }
        }
    }

    /**
     * Decided by the unit's children, so an unexpanded branch still shows an expand arrow.
     */
    override fun isLeaf(): Boolean {
        return (getValue() as TreeUnit).children.isEmpty()
    }

    fun selectUnit(unit: TreeUnit) {
        // Iterates over a copy, because expanding a node fires the handler that rewrites children.
        for (item in ArrayList( children )) {
            if (SyncUtil.isAncestorOf(item.value as TreeUnit, unit)) {

                item.isExpanded = true
            }
            // The unit is selected and scrolled to only when it matches the filter.
            if (unit === item.value && dialog.isMatching(unit)) {
                dialog.treeView.selectionModel.select(item)
                dialog.treeView.scrollTo( dialog.treeView.getRow(item))
            }
            (item as ModelTreeItem).selectUnit(unit)
        }
    }

    companion object {
        private fun isMarkedForDeletion(item: ModelTreeItem): Boolean {
            return item.value is AbstractUnit && (item.value as AbstractUnit).isMarkedForDeletion
        }
    }
}
