/*
 * Shows a dialog with three action links on a welcome pane: subscription, API key and trial. Each
 * link is resolved by name to the @Action method of the same name. Trial and API key close the
 * dialog only if the user confirms, and subscription asks which way to go.
 */
package com.alravia.dbs.ai.editor

import com.alravia.dbs.DbSchemaApp
import com.alravia.dbs.dialogs.licensing.registration.FxRegistrationDialog
import com.alravia.dbs.dialogs.schema.DialogCloseDecision
import com.alravia.dbs.project.fx.FxWelcomePane
import com.alravia.dbs.sys.Action
import com.alravia.dbs.sys.fx.ButtonDialogExt
import javafx.scene.Node
import javafx.scene.Scene
import javafx.scene.control.ButtonBar.ButtonData

class FxAiPlanDialog(
    private val scene: Scene
):  ButtonDialogExt(scene.window) {

    override fun createContentPane(): Node {
        return FxWelcomePane()
            .addAction(rx.createActionLink("subscription"))
            .addAction(rx.createActionLink("apiKey"))
            .addAction(rx.createActionLink("trial"))
            .apply {
                prefWidth = 920.0
            }
    }

    @Action
    fun trial() {
        if (rx.confirm(dialogPane.scene, "confirmStartTrial")) {
            hide()
        }
    }


    @Action
    fun subscription() {
        // YES opens the purchase page, NO opens the registration dialog, and any other answer does
        // nothing, leaving this dialog open.
        when (rx.showOptions(dialogPane.scene, "subscription").buttonData()) {
            ButtonData.YES -> DbSchemaApp.openUrl(dialogPane.scene, "https://shop.example/purchase.html")
            ButtonData.NO -> FxRegistrationDialog(dialogPane.scene).showDialog()
            else -> {}
        }
    }


    @Action
    fun apiKey() {
        if (rx.confirm(dialogPane.scene, "configureApiKey")) {
            hide()
        }
    }

    @Action
    fun learnMore() {
        hide()
    }

    override fun createButtons() {
        addCloseButton()
    }

    /**
     * Always closes, since there are no fields to check.
     */
    override fun apply(): DialogCloseDecision {
        return DialogCloseDecision.CLOSE
    }

}
