/*
 * Table cell that shows its string item in a Text node that wraps at the cell's width, so long
 * values can make rows taller.
 */
package com.alravia.dbs.sys.fx

import javafx.scene.control.TableCell
import javafx.scene.layout.Region
import javafx.scene.text.Text

class WrappedTableCell : TableCell<Any?, String>() {

    init {
        val textNode = Text()
        textNode.styleClass.add("table-cell-text")
        graphic = textNode
        prefHeight = Region.USE_COMPUTED_SIZE
        // Text reflows whenever the column is resized.
        textNode.wrappingWidthProperty().bind(widthProperty())
        // Follows whatever item the table assigns when it reuses this cell.
        textNode.textProperty().bind(itemProperty())
    }
}
