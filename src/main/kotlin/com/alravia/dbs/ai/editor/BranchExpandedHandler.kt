/*
 * Reacts to branch-expanded events on one item by rebuilding its child list from its unit, then
 * reapplying the filter.
 */
package com.alravia.dbs.ai.editor

import javafx.event.EventHandler
import javafx.scene.control.TreeItem

class BranchExpandedHandler(val item: ModelTreeItem) : EventHandler<TreeItem.TreeModificationEvent<Any>> {
    override fun handle(event: TreeItem.TreeModificationEvent<Any>) {
        item.syncChildren()
        item.applyVisibility()
    }


}
