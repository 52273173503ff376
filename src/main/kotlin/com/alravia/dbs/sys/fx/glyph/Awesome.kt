package com.alravia.dbs.sys.fx.glyph

import com.alravia.dbs.sys.icons.FontIcon
import javafx.scene.Node

/** The Font Awesome glyphs that the screens name. */
enum class Awesome(symbol: String) : Glyph {
    COMPASS("\u2316"),
    PENCIL_ALT("\u270E");

    private val icon = FontIcon("fa", name.lowercase().replace('_', '-'), symbol)

    override fun create(vararg cssClasses: String): Node = icon.createNode(*cssClasses)
}
