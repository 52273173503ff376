package com.alravia.dbs.sys.fx

import javafx.scene.layout.HBox
import javafx.scene.layout.Priority

/** An empty box that takes the free width of a tool bar or row, pushing what follows to the right. */
class HGrowBox : HBox() {
    init {
        setHgrow(this, Priority.ALWAYS)
        maxWidth = Double.MAX_VALUE
    }
}
