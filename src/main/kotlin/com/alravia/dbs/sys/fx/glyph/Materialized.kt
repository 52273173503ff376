package com.alravia.dbs.sys.fx.glyph

import com.alravia.dbs.sys.icons.FontIcon
import javafx.scene.Node

/** The Material Design glyphs that the screens name. */
enum class Materialized(symbol: String) : Glyph {
    BORDER_NONE("\u2B1A");

    private val icon = FontIcon("mdi", name.lowercase().replace('_', '-'), symbol)

    override fun create(vararg cssClasses: String): Node = icon.createNode(*cssClasses)
}
