/*
 * A menu button that chooses which diagram entities are attached as schema context for the AI
 * editor, and can preview that attachment. Each menu choice calls applyAttachMode, which stores
 * the mode and refreshes Rx so the flag checks mark the matching item, and also toggles the icon
 * highlight. computeSelection turns the mode into a TreeSelection on demand. previewAttachments
 * feeds that selection to a script-generation task and shows the output in an information dialog.
 */
package com.alravia.dbs.ai.editor.components

import com.alravia.dbs.ai.editor.FxAiEditor
import com.alravia.dbs.dbms.scripts.model.FxGenerateScriptTask
import com.alravia.dbs.diagram.model.TreeSelection
import com.alravia.dbs.dialogs.system.FxSchemaSelectionDialog
import com.alravia.dbs.sys.Action
import com.alravia.dbs.sys.Rx
import com.alravia.dbs.sys.icons.MaterialSymbols
import javafx.concurrent.Task
import javafx.scene.control.MenuButton

class FxAiAttachButton(val editor: FxAiEditor) : MenuButton() {
    private val rx: Rx = Rx(FxAiAttachButton::class, this)

    var attachMode: Attach = Attach.NONE

    init {
        // Each flag reads attachMode. applyAttachMode follows every mode change with rx.refresh()
        // so the marked menu item tracks the mode.
        rx.addFlag("flagAttachNone") { attachMode ==  Attach.NONE }
        rx.addFlag("flagAttachSelected") { attachMode == Attach.CUSTOM_SELECTION }
        rx.addFlag("flagAttachDiagramSelected") { attachMode == Attach.DIAGRAM_SELECTED }
        rx.addFlag("flagAttachAll") { attachMode == Attach.ALL }
        graphicTextGap = 4.0
        graphic = MaterialSymbols.attachFile.styled("color-blue")
        items.addAll(rx.menuItems("attachNone", "attachDiagramSelected", "attachAll", "attachCustomSelection", "separator"))
        items.add(rx.menuItem("previewAttachments"))
        rx.refresh()
    }

    fun applyAttachMode(mode: Attach) {
        attachMode = mode
        rx.refresh()
    }

    /**
     * This is the reused result of computeSelection: every call rebuilds this same object, so a
     * selection returned earlier changes on the next call.
     */
    private val selection: TreeSelection = TreeSelection()

    /** Last selection picked in the dialog, kept apart from the shared one. */
    private val customSelection: TreeSelection = TreeSelection()

    /**
     * Removing the class first keeps it from being added twice when this is called repeatedly with
     * true.
     */
    fun setHighlighted(highlighted: Boolean = true) {
        graphic.styleClass.remove("color-purple")
        if (highlighted) {
            graphic.styleClass.add("color-purple")
        }
    }

    @Action(selected = "flagAttachAll")
    fun attachAll() {
        applyAttachMode(Attach.ALL)
        setHighlighted()
    }
    @Action(selected = "flagAttachDiagramSelected")
    fun attachDiagramSelected() {
        applyAttachMode(Attach.DIAGRAM_SELECTED)
        setHighlighted()
    }
    @Action(selected = "flagAttachNone")
    fun attachNone() {
        applyAttachMode(Attach.NONE)
        setHighlighted(false)
    }
    /**
     * The mode switches to CUSTOM_SELECTION before the dialog opens. On cancel, customSelection
     * keeps what the last accepted dialog chose.
     */
    @Action(selected = "flagAttachSelected")
    fun attachCustomSelection() {
        applyAttachMode(Attach.CUSTOM_SELECTION)
        setHighlighted()
        val dialog = FxSchemaSelectionDialog(scene,"Attached Tables", editor.workspace.project, null)
        dialog.showDialog()
        if (!dialog.isCancelled) {
            customSelection.cloneFrom(dialog.selection)
        }
    }

    /**
     * For example, in DIAGRAM_SELECTED with two entities selected in the diagram view, the shared
     * selection is cleared and ends holding those two. ALL instead takes the entity of every
     * depicted node in the layout.
     */
    fun computeSelection(): TreeSelection {
        when (attachMode) {
            Attach.CUSTOM_SELECTION -> {
                selection.cloneFrom(customSelection)
            }
            Attach.DIAGRAM_SELECTED -> {
                selection.clear()
                for(entity in editor.diagramPane.view.selection.selectedEntities){
                    selection.select(entity)
                }
            }
            Attach.ALL -> {
                selection.clear()
                for(node in editor.diagramPane.view.layout.getDepicts()){
                    selection.select(node.entity)
                }
            }
            Attach.NONE -> {
                selection.clear()
            }
        }
        return selection
    }

    @Action
    fun previewAttachments(): Task<*> {
        // computeSelection runs once here, when the task object is built, so the preview reflects
        // the mode at that moment rather than when the task runs.
        return object : FxGenerateScriptTask(editor.workspace, editor.workspace.project, computeSelection(), true, false, false, true, null) {
            override fun succeeded() {
                // When the generated text is blank, only editor.initialText is shown. Otherwise
                // the script follows on a new line after a Current schema: prefix.
                val tip = if ( getSw().toString().isBlank() ) {
                    editor.initialText
                } else {
                    editor.initialText + '\n' + "Current schema: " + getSw()
                }
                rx.showInformation(scene, tip)
            }

            override fun failed() {
                rx.showError(scene, this.exception)
            }
        }
    }

    enum class Attach {
        NONE, CUSTOM_SELECTION, DIAGRAM_SELECTED, ALL
    }
}
