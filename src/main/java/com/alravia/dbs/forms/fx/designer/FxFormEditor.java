package com.alravia.dbs.forms.fx.designer;

import com.alravia.dbs.dialogs.layout.WorkspaceWindow;
import com.alravia.dbs.forms.fx.editors.PanelActorEditor;
import com.alravia.dbs.forms.model.actors.PanelActor;
import com.alravia.dbs.forms.model.unit.Form;
import com.alravia.dbs.project.fx.frame.FxWebView;
import com.alravia.dbs.project.fx.frame.Workspace;

import javafx.scene.Scene;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.BorderPane;
import javafx.stage.Stage;

/**
 * The form designer: the cells of the form's page, whose panels open their editors.
 */
public class FxFormEditor extends BorderPane implements WorkspaceWindow {

    public final Workspace workspace;
    public final Form form;
    public final FormPanel designer;
    private boolean modified = false;

    public FxFormEditor(Workspace workspace, Form form) {
        this.workspace = workspace;
        this.form = form;
        this.designer = new FormPanel(this, form.pageActor.body);
        setCenter(new ScrollPane(designer));
        designer.rebuild();
    }

    @Override
    public Workspace getWorkspace() {
        return workspace;
    }

    /** Opens the editor of the panel; isNew tells that the panel was just made. */
    public void editActor(PanelActor panel, boolean isNew) {
        new PanelActorEditor(this, panel).showDialog();
    }

    /** Shows the page of that address in a window. */
    public void openBrowser(String url) {
        FxWebView view = new FxWebView();
        view.load(url);
        Stage stage = new Stage();
        stage.setTitle(url);
        stage.setScene(new Scene(view, 900, 700));
        stage.show();
    }

    public void refreshDesigner() {
        designer.rebuild();
    }

    /** Notes that the form changed. */
    public void updateForm() {
        modified = true;
    }

    public boolean isModified() {
        return modified;
    }
}
