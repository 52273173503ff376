@file:JvmName("FxExt")

package com.alravia.dbs.sys.fx

import javafx.beans.binding.Bindings
import javafx.geometry.HPos
import javafx.geometry.Insets
import javafx.geometry.Pos
import javafx.geometry.VPos
import javafx.scene.Node
import javafx.scene.layout.ColumnConstraints
import javafx.scene.layout.GridPane
import javafx.scene.layout.HBox
import javafx.scene.layout.Pane
import javafx.scene.layout.Priority
import javafx.scene.layout.Region
import javafx.scene.layout.RowConstraints
import javafx.scene.layout.VBox

// Fluent helpers of the JavaFX screens. Sizes of columns and rows follow TableLayout: -1 fills the free
// space, -2 is the preferred size, a positive number is a size in pixels.

/** Places the node by a cell string "col,row[,colspan,rowspan][,h,v]"; h is l/c/r/f, v is t/c/b/f (f fills). */
fun <T : GridPane> T.addCell(node: Node, cell: String): T {
    val parts = cell.split(',').map { it.trim() }
    val numbers = parts.takeWhile { it.toIntOrNull() != null }.map { it.toInt() }
    val aligns = parts.drop(numbers.size)
    placeCell(this, node, numbers[0], numbers[1], numbers.getOrElse(2) { 1 }, numbers.getOrElse(3) { 1 }, aligns.getOrNull(0), aligns.getOrNull(1))
    return this
}

/** Adds the node to the grid at the column and row with these spans and alignment letters (see [addCell]). */
fun placeCell(grid: GridPane, node: Node, col: Int, row: Int, colSpan: Int, rowSpan: Int, h: String?, v: String?) {
    grid.add(node, col, row, colSpan, rowSpan)
    when (h) {
        "l" -> GridPane.setHalignment(node, HPos.LEFT)
        "c" -> GridPane.setHalignment(node, HPos.CENTER)
        "r" -> GridPane.setHalignment(node, HPos.RIGHT)
        "f" -> {
            GridPane.setFillWidth(node, true)
            (node as? Region)?.maxWidth = Double.MAX_VALUE
        }
    }
    when (v) {
        "t" -> GridPane.setValignment(node, VPos.TOP)
        "c" -> GridPane.setValignment(node, VPos.CENTER)
        "b" -> GridPane.setValignment(node, VPos.BOTTOM)
        "f" -> {
            GridPane.setFillHeight(node, true)
            (node as? Region)?.maxHeight = Double.MAX_VALUE
        }
    }
}

fun <T : GridPane> T.withColumns(vararg widths: Int): T {
    columnConstraints.setAll(widths.map { w ->
        ColumnConstraints().apply {
            when {
                w == -1 -> hgrow = Priority.ALWAYS
                w > 0 -> { prefWidth = w.toDouble(); minWidth = w.toDouble() }
                else -> hgrow = Priority.NEVER
            }
        }
    })
    return this
}

fun <T : GridPane> T.withRows(vararg heights: Int): T {
    rowConstraints.setAll(heights.map { h ->
        RowConstraints().apply {
            when {
                h == -1 -> vgrow = Priority.ALWAYS
                h > 0 -> { prefHeight = h.toDouble(); minHeight = h.toDouble() }
                else -> vgrow = Priority.NEVER
            }
        }
    })
    return this
}

fun <T : GridPane> T.withGaps(): T {
    hgap = 8.0
    vgap = 8.0
    return this
}

fun <T : Region> T.withPadding(padding: Double = 10.0): T {
    this.padding = Insets(padding)
    return this
}

fun <T : VBox> T.spaced(): T {
    spacing = 8.0
    return this
}

fun <T : VBox> T.aligned(pos: Pos): T {
    alignment = pos
    return this
}

fun <T : Pane> T.withChildren(vararg nodes: Node): T {
    children.addAll(*nodes)
    return this
}

/** A row of buttons under a list: right-aligned, with the button bar's padding and style class. */
fun <T : VBox> T.withButtonBarStyle(): T {
    alignment = Pos.CENTER_RIGHT
    padding = Insets(6.0, 0.0, 0.0, 0.0)
    styleClass.add("button-bar")
    return this
}

/** The box of a list cell: a little padding and the style class "cell-box". */
fun <T : Region> T.withCellStyle(): T {
    padding = Insets(4.0, 6.0, 4.0, 6.0)
    styleClass.add("cell-box")
    return this
}

/** Lets the node take the free space of its box or grid, in both directions. */
fun <T : Node> T.grow(): T {
    VBox.setVgrow(this, Priority.ALWAYS)
    HBox.setHgrow(this, Priority.ALWAYS)
    GridPane.setVgrow(this, Priority.ALWAYS)
    GridPane.setHgrow(this, Priority.ALWAYS)
    (this as? Region)?.apply {
        maxWidth = Double.MAX_VALUE
        maxHeight = Double.MAX_VALUE
    }
    return this
}

fun <T : VBox> T.addGrowing(node: Node): T {
    VBox.setVgrow(node, Priority.ALWAYS)
    children.add(node)
    return this
}

/** A node that is not shown takes no room in the layout either. */
fun Node.bindManagedToVisible() {
    managedProperty().bind(Bindings.createBooleanBinding({ isVisible }, visibleProperty()))
}

/** The text of a resource beside this class (path relative to its package), read as UTF-8. */
fun Class<*>.readResource(path: String): String =
    (getResourceAsStream(path) ?: throw IllegalArgumentException("no resource [$path] beside $name")).use {
        it.readBytes().toString(Charsets.UTF_8)
    }

fun readResourceText(owner: Class<*>, path: String): String = owner.readResource(path)
