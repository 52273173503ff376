/*
 * The root unit of the test tree: getParent returns null, and top-level features or tests are
 * appended with addTest.
 */
package com.pribetra.units

import com.alravia.dbs.diagram.model.AbstractUnit
import com.alravia.dbs.diagram.model.TreeUnit
import com.alravia.dbs.sys.icons.Icon
import com.alravia.dbs.sys.icons.IconFactory
import java.nio.file.Path

class PribetraProject(
    name: String,
    val path: Path,
    val descriptionMarkdown: String? = null,
): AbstractUnit(name), FeatureParentNode {
    private val children = mutableListOf<TestNode>()

    override fun refresh() {
        TODO("Not yet implemented")
    }

    override fun getParent(): TreeUnit? {
        return null
    }

    override fun getSymbolicName(): String {
        return "Project"
    }

    override fun getIcon(): Icon {
        return IconFactory.create("icons/db.png")
    }

    /**
     * Appends in call order with no duplicate check; the added node's parent is fixed by that
     * node's own constructor.
     */
    fun addTest(node: TestNode) {
        children.add(node)
    }

    override fun getChildren(): List<TreeUnit> {
        return children
    }
}
