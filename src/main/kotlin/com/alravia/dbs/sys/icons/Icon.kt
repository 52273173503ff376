package com.alravia.dbs.sys.icons

import javafx.scene.Node

/**
 * An icon that makes a new node each time it is shown; the style classes given are added to the node.
 */
interface Icon {
    fun createNode(): Node

    fun createNode(vararg cssClasses: String): Node = createNode().apply { styleClass.addAll(*cssClasses) }

    fun style(vararg cssClasses: String): Node = createNode(*cssClasses)

    fun styled(vararg cssClasses: String): Node = createNode(*cssClasses)

    fun createGraphic(): Node = createNode()

    fun a(): Node = createNode()

    /** The same icon whose nodes also get these style classes. */
    fun withCssClassesAsIcon(list: List<String>): Icon

    fun withCssClassesAsIcon(vararg classes: String): Icon
}
