package com.alravia.dbs.ai.editor

import com.alravia.dbs.ai.model.AiModel
import com.alravia.dbs.ai.model.AiProvider
import com.alravia.dbs.ai.model.AiProviders
import com.alravia.dbs.config.system.Configuration
import com.alravia.dbs.dialogs.schema.DialogCloseDecision
import com.alravia.dbs.diagram.model.TreeUnit
import com.alravia.dbs.sys.fx.DialogExt
import javafx.scene.Node
import javafx.scene.Scene
import javafx.scene.control.TextField
import javafx.scene.control.TreeView
import javafx.scene.layout.Priority
import javafx.scene.layout.VBox
import javafx.stage.Window

/**
 * Chooses a model among the providers of the AI library: a tree of the providers with the models
 * each lists ([ReloadModelsTask], for the providers that have credentials), filtered by the text
 * typed above it. [errors] holds the last load error of each provider.
 */
class FxAiModelSelectionDialog(owner: Window?) : DialogExt(owner) {
    val errors = HashMap<AiProvider, String>()
    private val providers = AiProviders()
    private val rootItem = ModelTreeItem(this, providers)
    private val filterField = TextField()
    val treeView = TreeView<Any>(rootItem)

    /** The model chosen when the dialog closed with OK. */
    var selectedModel: AiModel? = null

    init {
        title = "AI Models"
        treeView.isShowRoot = false
        treeView.setCellFactory { ModelTreeCell(this) }
        filterField.promptText = "Filter"
        filterField.textProperty().addListener { _, _, _ ->
            rootItem.updateVisibility()
            rootItem.applyVisibility()
        }
        rootItem.syncTree()
        rootItem.updateVisibility()
        rootItem.applyVisibility()
        rootItem.isExpanded = true
        for (provider in providers.providers) {
            val credentials = Configuration.getAiCredentials(provider.getType()) ?: continue
            rx.runTask(ReloadModelsTask(credentials, this, provider, false, provider.getType()))
        }
    }

    fun getRootItem(): ModelTreeItem = rootItem

    fun getDialogScene(): Scene = dialogPane.scene

    fun isHidden(unit: TreeUnit?): Boolean = unit == null

    /** A unit matches when its name holds the filter text, whatever the case; all match an empty filter. */
    fun isMatching(unit: TreeUnit?): Boolean =
        unit != null && unit.name.contains(filterField.text.trim(), ignoreCase = true)

    override fun createContentPane(): Node {
        VBox.setVgrow(treeView, Priority.ALWAYS)
        return VBox(6.0, filterField, treeView).apply { prefWidth = 400.0; prefHeight = 450.0 }
    }

    override fun createButtons() {
        addOkButton()
        addCancelButton()
    }

    override fun apply(): DialogCloseDecision {
        selectedModel = treeView.selectionModel.selectedItem?.value as? AiModel
        return DialogCloseDecision.CLOSE
    }
}
