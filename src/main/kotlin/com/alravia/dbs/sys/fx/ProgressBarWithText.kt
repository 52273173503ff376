package com.alravia.dbs.sys.fx

import javafx.scene.control.Label
import javafx.scene.control.ProgressBar
import javafx.scene.layout.StackPane

/** A full-width indeterminate progress bar with a text over it. */
class ProgressBarWithText @JvmOverloads constructor(text: String = "") : StackPane() {
    init {
        val bar = ProgressBar(ProgressBar.INDETERMINATE_PROGRESS)
        bar.maxWidth = Double.MAX_VALUE
        children.addAll(bar, Label(text))
    }
}
