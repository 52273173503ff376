package com.alravia.dbs.sys.fx

import com.alravia.dbs.dialogs.schema.DialogCloseDecision
import com.alravia.dbs.sys.Rx
import javafx.event.ActionEvent
import javafx.scene.Node
import javafx.scene.control.Button
import javafx.scene.control.ButtonBar.ButtonData
import javafx.scene.control.ButtonType
import javafx.scene.control.Dialog
import javafx.stage.Window

/**
 * A dialog of the JavaFX screens: [showDialog] builds its content ([createContentPane]) and buttons
 * ([createButtons]) and shows it; OK closes it when [apply] decides so. Texts and actions come from the
 * subclass's [Rx] (key "title" for the window title).
 */
abstract class DialogExt(owner: Window?) : Dialog<ButtonType>() {
    val rx: Rx = Rx(this::class, this)

    init {
        if (owner != null) initOwner(owner)
        isResizable = true
    }

    abstract fun createContentPane(): Node

    abstract fun createButtons()

    abstract fun apply(): DialogCloseDecision

    fun showDialog() {
        title = rx.getText("title")
        dialogPane.content = createContentPane()
        createButtons()
        rx.refresh()
        showAndWait()
    }

    private fun addButton(type: ButtonType): Button {
        dialogPane.buttonTypes.add(type)
        return dialogPane.lookupButton(type) as Button
    }

    fun addOkButton(): Button = addButton(ButtonType.OK).apply {
        addEventFilter(ActionEvent.ACTION) { if (apply() != DialogCloseDecision.CLOSE) it.consume() }
    }

    fun addCancelButton(): Button = addButton(ButtonType.CANCEL)

    fun addCloseButton(): Button = addButton(ButtonType.CLOSE)

    /** A button of the action of this name; the dialog stays open unless the action hides it. */
    fun addActionButton(name: String): Button {
        val action = rx.action(name)
        return addButton(ButtonType(action.text, ButtonData.OTHER)).apply {
            disableProperty().bind(action.enabled.not())
            addEventFilter(ActionEvent.ACTION) {
                it.consume()
                action.run()
            }
        }
    }

    /** A button that shows the help page of the topic, leaving the dialog open. */
    fun addHelpButton(topic: String): Button = addButton(ButtonType("Help", ButtonData.HELP)).apply {
        addEventFilter(ActionEvent.ACTION) {
            it.consume()
            FxUtil.showHelp(topic)
        }
    }
}
