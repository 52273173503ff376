/*
 * Runs a form as a JavaFX background task: a constructor chooses the container and starts a fresh
 * Record, call() hands off to loadData, which gets an Envoy from the workspace and asks the
 * container to show the form's page with that record. When the task ends, succeeded or failed
 * releases the envoy. failed also logs the exception and shows an error alert. The third
 * constructor serves navigation from a FormUrl: it reads input values along the target path from
 * the calling container, adds the link's variables and stores the caller form's URL under
 * "_caller".
 */
package com.alravia.dbs.forms.play.javaFx;

import com.alravia.dbs.forms.model.actors.FormUrl;
import com.alravia.dbs.forms.model.data.Record;
import com.alravia.dbs.forms.model.unit.Form;
import com.alravia.dbs.forms.model.unit.FormView;
import com.alravia.dbs.forms.model.variables.ActionVariable;
import com.alravia.dbs.project.fx.frame.Workspace;
import com.alravia.dbs.rdbms.connect.model.envoy.Envoy;
import com.alravia.dbs.sys.Log;
import com.alravia.dbs.sys.fx.Alert$;

import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBoxBase;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextInputControl;
import javafx.scene.layout.Pane;

public class FormFxPlayTask extends Task {

    private final Form form;
    private final Record record;
    public final FormFxContainer container;
    /**
     * Set in loadData and released when the task ends; stays null if the workspace returns no
     * envoy, in which case nothing is released.
     */
    private Envoy envoy;
    private final boolean isDialog;

    public FormFxPlayTask(Workspace workspace, Form form) {
        this.form = form;
        this.record = new Record();
        this.container = new FormFxContainer(workspace);
        isDialog = false;
    }

    public FormFxPlayTask(FormFxContainer rootContainer, Form form) {
        this.form = form;
        this.record = new Record();
        this.container = rootContainer;
        isDialog = false;
    }

    /**
     * A dialog view gets a new container whose parent is the caller, shown in its own FormFxStage.
     * Any other view reuses the root container, and a nested caller in a FormFxStage has its
     * window closed.
     */
    public FormFxPlayTask(final FormFxContainer container, FormUrl targetUrl, String targetPath) {
        record = new Record();
        form = targetUrl.getTargetForm();
        if (form.getView() == FormView.dialog) {
            FormFxContainer newFormContainer = new FormFxContainer(container.workspace);
            newFormContainer.setParentContainer(container);
            new FormFxStage(newFormContainer);
            this.container = newFormContainer;
            isDialog = true;
        } else {
            this.container = container.getRootContainer();
            isDialog = false;
            if (container.getRootContainer() != container) {
                if (container.getScene().getWindow() instanceof FormFxStage) {
                    ((FormFxStage) container.getScene().getWindow()).close();
                }
            }
        }
        // Inputs are read from the calling container, not the new one, so values typed on the
        // caller page reach the target form. Link variables come after them, so a variable
        // overwrites an input of the same name and its template can refer to input values.
        collectInputValues(record, targetPath, container);
        for (ActionVariable a : targetUrl.variables) {
            record.put(a.getName(), record.evaluateTemplate(a.getValue() ));
        }
        record.put("_caller", targetUrl.owner.getPageActor().form.getURL());
    }

    /**
     * With no envoy the page is not shown, yet the task still ends as succeeded.
     */
    protected Void loadData() {
        envoy = container.workspace.getEnvoy("Show JavaFx Form " + form);
        updateMessage("Getting data...");
        if (envoy != null) {
            container.showPage(form.pageActor, record, envoy);
        }
        return null;
    }

    @Override
    protected void failed() {
        super.failed();
        Log.error(getException());
        new Alert$().withError(getException()).showAndWait();
        if (envoy != null) {
            envoy.release();
        }
    }

    @Override
    protected void succeeded() {
        // Resizing runs after the page was shown, so the dialog window fits its filled content.
        if (isDialog) {
            (container.getScene().getWindow()).sizeToScene();
        }
        if (envoy != null) {
            envoy.release();
        }
    }

    // Copies the values of input controls lying on the target path into the record, walking the node tree.
    private static void collectInputValues(Record record, String targetPath, Node node) {
        // These keys are set on controls when they are built, for example on FormFxTable's grid.
        String nodePath = (String) node.getProperties().get("dbs.path");
        String actorName = (String) node.getProperties().get("dbs.actor.name");
        // Prefix match on whole path segments, so controls whose path is an ancestor of the target
        // path are collected too. For example, "p-1" matches target "p-1-2".
        if (nodePath != null && (targetPath.equals(nodePath) || targetPath.startsWith(nodePath + "-"))) {
            // A text control always stores its text, while a combo box with no value leaves any
            // earlier entry of that name untouched.
            if (node instanceof TextInputControl) {
                record.put(actorName, ((TextInputControl) node).getText());
            } else if (node instanceof ComboBoxBase) {
                Object value = ((ComboBoxBase) node).getValue();
                if (value != null) {
                    record.put(actorName, value);
                }
            } else if (node instanceof CheckBox) {
                record.put(actorName, ((CheckBox) node).isSelected());
            }
        }
        // ScrollPane is not a Pane, so the walk switches to its content to reach controls inside
        // it.
        if (node instanceof ScrollPane) {
            node = ((ScrollPane) node).getContent();
        }
        if (node instanceof Pane) {
            ObservableList<Node> children = ((Pane) node).getChildren();
            if (children != null) {
                for (Node childNode : children) {
                    collectInputValues(record, targetPath, childNode);
                }
            }
        }
    }

    @Override
    protected Object call() {
        return loadData();
    }
}
