package com.alravia.dbs.sys.fx

import javafx.scene.control.TableCell
import javafx.scene.layout.Region
import javafx.scene.text.Text

class WrappedTableCell : TableCell<Any?, String>() {

    init {
        val textFlow = Text()
        textFlow.styleClass.add("table-cell-text")
        graphic = textFlow
        prefHeight = Region.USE_COMPUTED_SIZE
        // Binding wrapping width to the cell width makes text wrap and reflow on resize; computed
        // height lets rows grow.
        textFlow.wrappingWidthProperty().bind(widthProperty())
        textFlow.textProperty().bind(itemProperty())
    }
}
