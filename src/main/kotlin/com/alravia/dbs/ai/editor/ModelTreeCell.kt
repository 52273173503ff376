/*
 * Renders one row of the model-selection tree, chosen by the row's type: a model shows its string
 * form, a provider group its name, and a provider its name in bold with a status label to its
 * right.
 */
package com.alravia.dbs.ai.editor

import com.alravia.dbs.ai.model.AiModel
import com.alravia.dbs.ai.model.AiProvider
import com.alravia.dbs.ai.model.AiProviders
import com.alravia.dbs.config.system.Configuration

import javafx.scene.control.ContentDisplay
import javafx.scene.control.Label
import javafx.scene.control.TreeCell

class ModelTreeCell( private val dialog: FxAiModelSelectionDialog) : TreeCell<Any>() {

    private val statusLabel = Label().apply {
        styleClass.addAll("font-italic", "text-muted")
    }

    /**
     * Cells are reused for other rows, so text, graphic and added style classes are cleared first.
     */
    override fun updateItem(item: Any?, empty: Boolean) {
        super.updateItem(item, empty)
        text = null
        graphic = null
        statusLabel.styleClass.remove("text-red")
        styleClass.remove("font-bold")
        if ( !empty && item != null ) {
            if (item is AiModel) {
                text = item.toString()
            } else if (item is AiProvider) {
                text = item.name
                contentDisplay = ContentDisplay.RIGHT
                // A missing credential gives "Not configured", but an error stored in the dialog
                // for this provider takes precedence and is drawn in red.
                var error = if ( Configuration.getAiCredentials(item.getType()) == null) "Not configured" else null
                statusLabel.text = dialog.errors[item] ?: error
                if ( dialog.errors.containsKey(item)) {
                    statusLabel.styleClass.add("text-red")
                }
                styleClass.add("font-bold")
                graphic = statusLabel
            } else if (item is AiProviders) {
                text = item.name
            }
        }
    }

}
