/*
 * A feature unit that keeps tests or nested features in a list and reports the parent given to its
 * constructor.
 */
package com.pribetra.units

import com.alravia.dbs.diagram.model.AbstractUnit
import com.alravia.dbs.diagram.model.TreeUnit
import com.alravia.dbs.sys.icons.Icon
import com.alravia.dbs.sys.icons.IconFactory

class PribetraFeature(
    private val parentNode: FeatureParentNode,
    name: String,
    val path: String,
    val descriptionMarkdown: String? = null,
): AbstractUnit(name), FeatureParentNode, TestNode {
    private val children = mutableListOf<TestNode>()

    override fun refresh() {
        TODO("Not yet implemented")
    }

    override fun getSymbolicName(): String {
        return "Feature"
    }

    override fun getIcon(): Icon {
        return IconFactory.create("icons/db.png")
    }

    /**
     * Appends without checks; duplicates are kept and the added node's own parent is left
     * unchanged.
     */
    fun addTest(node: TestNode) {
        children.add(node)
    }

    /**
     * Returns the backing list itself, not a copy, so later addTest calls are visible to anyone
     * holding it.
     */
    override fun getChildren(): List<TreeUnit> {
        return children
    }

    override fun getParent(): FeatureParentNode {
        return this.parentNode
    }
}
