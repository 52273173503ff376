/*
 * Shows the persisted AI conversations from AiConversationRepository in a list, and lets the user
 * delete one or open it in the owning FxAiEditor. A flag computed from the list selection enables
 * both actions, and a selection listener refreshes it so the buttons follow the selection. Opening
 * runs from the action button or a double-click: it passes the selected conversation to the editor
 * and then hides the dialog.
 */
package com.alravia.dbs.ai.editor

import com.alravia.common_ai.conversation.persistance.AiConversationRepository
import com.alravia.common_ai.conversation.persistance.PersistentAiConversation
import com.alravia.dbs.dialogs.schema.DialogCloseDecision
import com.alravia.dbs.sys.Action
import com.alravia.dbs.sys.fx.DialogExt
import com.alravia.dbs.sys.fx.withButtonBarStyle
import com.alravia.dbs.sys.fx.withCellStyle
import com.alravia.dbs.sys.fx.withChildren

import javafx.beans.value.ObservableValue
import javafx.event.EventHandler
import javafx.scene.Node
import javafx.scene.control.Label
import javafx.scene.control.ListCell
import javafx.scene.control.ListView
import javafx.scene.input.MouseEvent
import javafx.scene.layout.Priority
import javafx.scene.layout.VBox
import javafx.util.Callback

/**
 * The dialog's owner window is read from aiEditor.scene, so the editor must already be placed in a
 * scene and window when this dialog is built.
 */
class FxAiConversationsDialog(val aiEditor: FxAiEditor) : DialogExt(aiEditor.scene.window) {
    val conversationList = ListView<PersistentAiConversation>()

    init {
        // Actions bound to this flag are enabled only while a conversation is selected
        rx.addFlag("flagSelectedConversation"){ conversationList.selectionModel.selectedItem != null }
        conversationList.cellFactory =
            Callback<ListView<PersistentAiConversation>, ListCell<PersistentAiConversation>> { list: ListView<PersistentAiConversation> ->
                ConversationListCell(
                )
            }
        // Flag values are not re-evaluated on their own; without this refresh the action buttons
        // would keep the enabled state of the previous selection.
        conversationList.selectionModel.selectedItemProperty().addListener { o: ObservableValue<*>, old: PersistentAiConversation?, newValue: PersistentAiConversation? ->
            rx.refreshFlags()
        }

        // On a double-click the first press has already selected a row, so the second press
        // (clickCount 2) finds a selected item and opens it; pressing empty space with nothing
        // selected does nothing.
        conversationList.addEventFilter(MouseEvent.MOUSE_PRESSED, object : EventHandler<MouseEvent> {
            override fun handle(event: MouseEvent) {
                if (event.clickCount > 1 && conversationList.selectionModel.selectedItem != null) {
                    switchConversation()
                }
            }
        })

        // The list is filled once, at construction; repository entries that are not
        // PersistentAiConversation are skipped.
        conversationList.items.clear()
        for (conversation in AiConversationRepository.conversations) {
            if (conversation is PersistentAiConversation) {
                conversationList.items.add(conversation)
            }
        }
    }

    override fun createContentPane(): Node {
        VBox.setVgrow(conversationList, Priority.ALWAYS)
        // The list takes all spare vertical space, and the delete button sits in a button bar
        // below it.
        return VBox().withChildren(conversationList, VBox().withButtonBarStyle().withChildren(rx.button("deleteConversation")))
    }

    override fun createButtons() {
        super.addActionButton("switchConversation")
        super.addCancelButton()
    }

    /**
     * The dialog closes without doing any work here, because opening a conversation is handled by
     * switchConversation.
     */
    override fun apply(): DialogCloseDecision {
        return DialogCloseDecision.CLOSE
    }

    @Action(enabledBy = "flagSelectedConversation")
    fun deleteConversation() {
        // The repository entry is deleted while the item is still selected; removing it from the
        // list afterwards changes the selection, which fires the listener and updates the flag.
        AiConversationRepository.deleteConversation(conversationList.selectionModel.selectedItem)
        conversationList.items.remove(conversationList.selectionModel.selectedItem)
    }

    @Action(enabledBy = "flagSelectedConversation")
    fun switchConversation() {
        aiEditor.showConversation(conversationList.selectionModel.selectedItem)
        // The dialog is hidden only after the editor has been handed the conversation.
        hide()
    }

    internal inner class ConversationListCell : ListCell<PersistentAiConversation>() {
        val label: Label = Label()
        val container: VBox = VBox().withCellStyle().withChildren(label)

        /**
         * Cells are reused, so text and graphic are cleared on every update; empty rows stay
         * blank, and filled rows show the conversation id in this cell's own label.
         */
        protected fun renderItem(item: PersistentAiConversation?, empty: Boolean) {
            super.updateItem(item, empty)
            text = null
            graphic = null
            if (item != null && !empty) {
                label.text = item.id
                graphic = container
            }
        }

        override fun updateItem(item: PersistentAiConversation?, empty: Boolean) {
            renderItem(item, empty)
        }
    }
}
