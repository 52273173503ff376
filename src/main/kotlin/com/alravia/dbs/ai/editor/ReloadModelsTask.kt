/*
 * Loads a provider's model list in the background and writes the result into the selection dialog.
 * On success it clears the provider's error, stores the models and rebuilds the visible tree. On
 * failure it records the error message for the provider's row and shows an error dialog only when
 * showError is set.
 */
package com.alravia.dbs.ai.editor

import com.alravia.common.ai.AiProviderType
import com.alravia.common.ai.auth.AiProviderCredentials
import com.alravia.dbs.ai.engine.AiListModelsTask
import com.alravia.dbs.ai.model.AiModel
import com.alravia.dbs.ai.model.AiProvider

internal class ReloadModelsTask(
    credentials: AiProviderCredentials,
    private val dialog: FxAiModelSelectionDialog,
    private val provider: AiProvider,
    private val showError: Boolean,
    type: AiProviderType
) : AiListModelsTask(type, credentials) {

    override fun succeeded() {
        dialog.errors.remove(provider)
        provider.setModels(value as List<AiModel>)
        dialog.getRootItem().syncTree()
        dialog.getRootItem().applyVisibility()
        dialog.treeView.refresh()
    }

    override fun failed() {
        // Stored per provider so ModelTreeCell shows it in red. refresh repaints the cells.
        dialog.errors[provider] = this.exception.localizedMessage
        dialog.treeView.refresh()
        if (showError) {
            dialog.rx.showError(dialog.getDialogScene(), exception)
        }
    }

}
