/*
 * Lets a user paste a JSON document, check it and see it pretty-printed. The upper code editor
 * holds the input, and the validateJson action parses it with Gson and writes either the
 * reformatted JSON or an error text into the lower editor. The dialog has only a cancel button and
 * apply always reports success, so nothing is written back anywhere. The workspace is kept only to
 * answer getWorkspace.
 */
package com.alravia.dbs.forms.fx.editors;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.alravia.dbs.diagram.util.util.StringUtil;
import com.alravia.dbs.dialogs.layout.WorkspaceWindow;
import com.alravia.dbs.loader.loaders.JsonParseException;
import com.alravia.dbs.project.fx.frame.Workspace;
import com.alravia.dbs.schema.SqlLanguage;
import com.alravia.dbs.sql.editor.FxCodeEditor;
import com.alravia.dbs.sys.Action;
import com.alravia.dbs.sys.fx.ButtonDialog$;
import com.alravia.dbs.sys.fx.FlowPane$;
import com.alravia.dbs.sys.fx.GridPane$;

import javafx.scene.Node;
import javafx.scene.control.Button;

import java.io.StringReader;

public class FxDataAnalystEditor extends ButtonDialog$ implements WorkspaceWindow {

    private final Workspace workspace;
    private final FxCodeEditor documentEditor = new FxCodeEditor(SqlLanguage.Json, true);
    private final FxCodeEditor resultEditor = new FxCodeEditor(SqlLanguage.Json, true);

    public FxDataAnalystEditor(WorkspaceWindow parentWorkspaceWindow) {
        super(parentWorkspaceWindow);
        this.workspace = (Workspace) parentWorkspaceWindow.getWorkspace();

        documentEditor.codeArea.setLanguage(SqlLanguage.Json);
        rx.updateActions();
    }

    @Override
    public Node createContentPane() {
        GridPane$ area = new GridPane$()
                .withColumns(new int[]{-1})
                .withRows(-1, -2, -1)
                .withSpacing();
        area.add(rx.wrapTitled(documentEditor, "JSON Document"), "0,0,f,f");
        // The button's text and handler come from the validateJson resource key, which matches the
        // @Action method below.
        final Button validateJsonButton = rx.createButton("validateJson");
        validateJsonButton.setRotate(-45);
        area.add(new FlowPane$().withGaps().withPadding().add(validateJsonButton), "0,1,l,c");
        area.add(resultEditor, "0,2,f,c");

        setRegionPrefSize(area, 600, 600);
        return area;
    }

    @Override
    public void createButtons() {
        createCancelButton();
    }


    @Action
    public void validateJson() {
        // Clearing first means an empty input or a failed parse never leaves an older result on
        // screen.
        resultEditor.setCode(null);
        if (StringUtil.isEmpty(documentEditor.getCode())) {
            showInformation("Nothing to validate");
        } else {
            try {
                JsonReader reader = new JsonReader(new StringReader(documentEditor.getCode()));
                // Reading through the Object adapter accepts any JSON value at the top level
                // (object, array, string, number, boolean or null) and builds plain maps, lists
                // and scalars that the pretty printer can write back out.
                Object value = new Gson().getAdapter(Object.class).read(reader);
                // Reading stops after the first complete value, so trailing text must be caught
                // here. For example, {"a":1} x parses the object and then fails either in peek or
                // in this check, and the error ends up in the result editor.
                if (reader.peek() != JsonToken.END_DOCUMENT) {
                    throw new JsonSyntaxException("Unexpected content after the JSON value");
                }
                final String prettyJson = new GsonBuilder().setPrettyPrinting().create().toJson(value);
                resultEditor.setCode(prettyJson);
            } catch (JsonParseException e) {
                resultEditor.setCode("Error at position " + e.getPosition());
                documentEditor.codeArea.moveCaretTo(e.getPosition());
            } catch (Exception e) {
                // Any other failure, including Gson's own syntax errors, is shown as the
                // exception's class name and message.
                resultEditor.setCode(e.toString());
            }
        }
    }

    @Override
    public boolean apply() {
        // There is nothing to save, so the dialog can always close.
        return true;
    }

    @Override
    public Workspace getWorkspace() {
        return workspace;
    }
}
