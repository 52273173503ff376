package com.alravia.dbs.sys.fx.glyph

import javafx.scene.Node

/** A glyph of an icon font; [create] makes a new node of it with the given style classes. */
interface Glyph {
    fun create(vararg cssClasses: String): Node
}
