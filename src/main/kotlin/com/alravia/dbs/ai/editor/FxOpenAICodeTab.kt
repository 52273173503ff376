/*
 * A tab that stacks a toolbar with one "apply" button, created through Fx, above a StyledEditor
 * for the given language.
 */
package com.alravia.dbs.ai.editor

import com.alravia.dbs.editors.text.StyledEditor
import com.alravia.dbs.schema.Language
import com.alravia.dbs.sys.Action
import com.alravia.dbs.sys.Fx
import com.alravia.dbs.sys.icons.BootstrapIcons

import javafx.scene.control.Tab
import javafx.scene.control.ToolBar
import javafx.scene.layout.Priority
import javafx.scene.layout.VBox

class FxOpenAICodeTab(title: String, language: Language) : Tab(title) {
    val fx = Fx(this::class, this)
    val editor = StyledEditor(language, true)
    init {
        setGraphic(BootstrapIcons.barChart.createGraphic())
        val bar = ToolBar(fx.createButton("apply") )
        // Set before the VBox is built so the editor takes all the height left under the toolbar.
        VBox.setVgrow(editor, Priority.ALWAYS)
        content = VBox( bar, editor)
    }

    @Action
    fun apply(){

    }
}
