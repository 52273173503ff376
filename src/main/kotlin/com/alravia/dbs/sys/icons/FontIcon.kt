package com.alravia.dbs.sys.icons

import javafx.scene.Node
import javafx.scene.control.Label

/**
 * An icon of an icon font, drawn as its symbol in the program's font (the icon fonts don't ship with
 * the program); the node carries the style classes "glyph", the font's and the icon's name.
 */
open class FontIcon(val fontClass: String, val name: String, val symbol: String, val cssClasses: List<String> = emptyList()) : Icon {
    override fun createNode(): Node = Label(symbol).apply {
        styleClass.addAll("glyph", fontClass, name)
        styleClass.addAll(cssClasses)
    }

    override fun withCssClassesAsIcon(list: List<String>): Icon = FontIcon(fontClass, name, symbol, cssClasses + list)

    override fun withCssClassesAsIcon(vararg classes: String): Icon = withCssClassesAsIcon(classes.toList())

    override fun toString() = "$fontClass-$name"
}
