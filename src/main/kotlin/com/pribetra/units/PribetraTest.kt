/*
 * A leaf unit for one test file: it shows an arrow icon and returns the parent passed to its
 * constructor.
 */
package com.pribetra.units

import com.alravia.dbs.diagram.model.AbstractUnit
import com.alravia.dbs.diagram.model.TreeUnit
import com.alravia.dbs.sys.icons.Icon
import com.alravia.dbs.sys.icons.IconFactory

class PribetraTest(
    private val parentNode: FeatureParentNode,
    name: String,
    val path: String,
    val descriptionMarkdown: String? = null,
): AbstractUnit(name), TestNode {

    override fun refresh() {
        TODO("Not yet implemented")
    }

    override fun getSymbolicName(): String {
        return "Test"
    }

    override fun getIcon(): Icon {
        return IconFactory.create("icons/arrow.png")
    }

    /**
     * Always empty, so a test is a leaf in the unit tree.
     */
    override fun getChildren(): List<TreeUnit> {
        return listOf()
    }

    override fun getParent(): FeatureParentNode {
        return this.parentNode
    }
}
