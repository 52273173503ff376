/*
 * Builds and shows one form page at a time in a stack that overlays a masker on the content.
 * showPage switches between threads: screen changes go through FxUtil.runOnFxThread, while
 * variable setup, the initialization script and pane loading run on the caller's thread.
 * Containers can be chained through setParentContainer, and getRootContainer follows that chain to
 * its top.
 */
package com.alravia.dbs.forms.play.javaFx;

import com.alravia.dbs.forms.model.actors.MenuActor;
import com.alravia.dbs.forms.model.actors.PageActor;
import com.alravia.dbs.forms.model.data.FormScript;
import com.alravia.dbs.forms.model.data.FormScriptType;
import com.alravia.dbs.forms.model.data.Record;
import com.alravia.dbs.project.fx.frame.Workspace;
import com.alravia.dbs.rdbms.connect.model.envoy.Envoy;
import com.alravia.dbs.sys.Rx;
import com.alravia.dbs.sys.fx.FxUtil;

import javafx.scene.Node;
import javafx.scene.control.ToolBar;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.StackPane;

import org.controlsfx.control.MaskerPane;

/**
 * Hosts a form page with its menu toolbar. A masker is shown while the page is built.
 */
public class FormFxContainer extends StackPane {

    public final Workspace workspace;
    private final BorderPane contentPane = new BorderPane();
    private final MaskerPane maskerPane = new MaskerPane();
    /**
     * One record reused for every page; showPage clears it on entry and again on exit.
     */
    private final Record variables = new Record();
    public final Rx resources = new Rx(FormFxContainer.class, this);
    private FormFxContainer parentContainer;
    FormFxPane pane;

    public FormFxContainer(Workspace workspace) {
        this.workspace = workspace;
        getChildren().addAll(contentPane, maskerPane);
        contentPane.getStyleClass().add("form-app");
        maskerPane.setVisible(false);
        resources.setMaskerPane(maskerPane);
    }

    /**
     * The order matters: variables are filled and verified before the initialization script sees
     * them, and the pane is created only afterwards so it receives the final values.
     */
    public void showPage(PageActor pageActor, Record varRow, Envoy envoy) {
        variables.clear();

        FxUtil.runOnFxThread(()->{
            maskerPane.setVisible(true);
            contentPane.setTop(null);
            contentPane.setCenter(null);
            }
        );
        // A null varRow means no values come from a calling page, and the page starts from the
        // emptied record.
        if( varRow != null) {
            // Variables passed from the calling page
            variables.putAll(varRow);
        }

        // Check and set the page input variables.
        pageActor.verifyAndSetInputVariables(variables);

        FormScript initializationScript = pageActor.getScript(FormScriptType.Initialization);
        if (initializationScript != null) {
            initializationScript.execute(variables, envoy);
        }

        FxUtil.runOnFxThread(()->{
            pane = new FormFxPane(this, variables, pageActor.body, "PATH", envoy );

        });
        pane.load();

        FxUtil.runOnFxThread(()->{
            MenuActor menuActor = pageActor.menuActor;
            // A menu that refers to another menu is replaced by the referred one. An empty menu
            // leaves the top area empty, because it was cleared at the start.
            if (menuActor.getReferredMenu()!=null){
                menuActor = menuActor.getReferredMenu();
            }
            if( ! menuActor.isEmpty()) {
                ToolBar toolBar = new ToolBar();
                FormFxMenuBuilder.buildToolBar(this, toolBar, menuActor.rootMenuItemActor, variables, "PATH" );
                contentPane.setTop(toolBar);
            }
            contentPane.setCenter(FxUtil.wrapPanel(pageActor.body, pane.gridPane));
            maskerPane.setVisible(false);
        });

        // Both are reset after the page is shown, so nothing from this page carries into the next
        // call.
        variables.clear();
        pane=null;
    }

    public void setParentContainer(FormFxContainer parentContainer) {
        this.parentContainer = parentContainer;
    }

    /**
     * Walks up the parents recursively: if C's parent is B and B's parent is A, C returns A, and a
     * container with no parent returns itself.
     */
    public FormFxContainer getRootContainer(){
        return parentContainer != null ? parentContainer.getRootContainer() : this;
    }
}
