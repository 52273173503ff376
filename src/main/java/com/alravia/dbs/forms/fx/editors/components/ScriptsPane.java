/*
 * A row of hyperlinks, one for each script type the actor supports, named after the type. A link
 * is bold when the actor already has a script of that type. Clicking a link opens a text dialog
 * filled with the current script. OK hands the text to the actor's setScript and marks the form as
 * modified.
 */
package com.alravia.dbs.forms.fx.editors.components;

import com.alravia.dbs.forms.fx.designer.FxFormEditor;
import com.alravia.dbs.forms.fx.editors.ActorEditor;
import com.alravia.dbs.forms.model.actors.DataActor;
import com.alravia.dbs.forms.model.data.FormScript;
import com.alravia.dbs.forms.model.data.FormScriptType;

import javafx.scene.control.Hyperlink;
import javafx.scene.control.TextInputDialog;
import javafx.scene.layout.HBox;

/**
 * A link for each kind of script the actor supports; a link opens the script's query for editing.
 */
public class ScriptsPane extends HBox {

    public final FxFormEditor formEditor;
    public final ActorEditor actorEditor;
    public final DataActor actor;

    public ScriptsPane(FxFormEditor formEditor, ActorEditor actorEditor, DataActor actor) {
        super(8);
        this.formEditor = formEditor;
        this.actorEditor = actorEditor;
        this.actor = actor;
        for (FormScriptType type : actor.getSupportedScriptTypes()) {
            Hyperlink link = new Hyperlink(type.name());
            // The bold style is set only here; editing a script later does not restyle its link.
            link.setStyle(actor.getScript(type) != null ? "-fx-font-weight:bold" : null);
            link.setOnAction(e -> editScript(type));
            getChildren().add(link);
        }
    }

    private void editScript(FormScriptType type) {
        FormScript script = actor.getScript(type);
        // With no script of this type, the dialog starts with empty text.
        TextInputDialog dialog = new TextInputDialog(script != null ? script.getText() : "");
        dialog.setTitle(type.name());
        dialog.setHeaderText(actor.getName());
        // Cancel gives no value, so nothing changes. On OK with blank text, setScript removes the
        // script instead of storing it.
        dialog.showAndWait().ifPresent(text -> {
            actor.setScript(type, text);
            // The form is marked modified on every OK, even when the text did not change.
            formEditor.updateForm();
        });
    }

    /** Closes the dialog this pane is in. */
    protected void closeOwner() {
    }
}
