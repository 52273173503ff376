/*
 * Asks for a name and a licence key in a two-row grid, filled in from the stored preferences. On
 * OK, apply trims both inputs and refuses an empty one with an error, keeping the dialog open.
 * Otherwise it stores both in the preferences, reports success and closes the dialog.
 */
package com.alravia.dbs.dialogs.licensing.registration

import com.alravia.dbs.dialogs.schema.DialogCloseDecision
import com.alravia.dbs.sys.Keys
import com.alravia.dbs.sys.fx.DialogExt
import com.alravia.dbs.sys.fx.addCell
import com.alravia.dbs.sys.fx.withColumns
import com.alravia.dbs.sys.fx.withGaps
import com.alravia.dbs.sys.fx.withPadding
import javafx.scene.Node
import javafx.scene.Scene
import javafx.scene.control.TextField
import javafx.scene.layout.GridPane

/**
 * Registration of a licence: the user's name and licence key, kept in the preferences for the
 * licence check, which decides whether the key is valid. Both must be filled in.
 */
class FxRegistrationDialog(scene: Scene?) : DialogExt(scene?.window) {
    /**
     * An unset preference shows as an empty field rather than null.
     */
    private val nameField = rx.createTextField("name").apply { text = Keys.username().valueOrNull() ?: "" }
    private val keyField = rx.createTextField("licenseKey").apply { text = Keys.licenseKey().valueOrNull() ?: "" }

    override fun createContentPane(): Node = GridPane().withGaps().withPadding(15.0).withColumns(-2, 360)
        .addCell(rx.createLabel("name"), "0,0,r,c")
        .addCell(nameField, "1,0,f,c")
        .addCell(rx.createLabel("licenseKey"), "0,1,r,c")
        .addCell(keyField, "1,1,f,c")

    override fun createButtons() {
        addOkButton()
        addCancelButton()
    }

    override fun apply(): DialogCloseDecision {
        val name = nameField.text.trim()
        val key = keyField.text.trim()
        // Input of only spaces counts as empty, because the text was trimmed first.
        if (name.isEmpty() || key.isEmpty()) {
            rx.showError(dialogPane, rx.getText("missingInput"))
            return DialogCloseDecision.KEEP_OPEN
        }
        // Both keys are written only after both inputs pass, so neither is ever stored without the
        // other.
        Keys.username().set(name)
        Keys.licenseKey().set(key)
        rx.showInformation(dialogPane, rx.getText("saved"))
        return DialogCloseDecision.CLOSE
    }
}
