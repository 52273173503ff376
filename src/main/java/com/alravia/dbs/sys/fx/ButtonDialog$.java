/*
 * Base for JavaFX dialogs owned by a workspace window: subclasses supply the content pane, add
 * buttons through the create methods, and decide in apply whether OK closes. showDialog sets the
 * title from rx, puts in the content, adds the buttons, updates the rx actions and then waits
 * until the dialog closes.
 */
package com.alravia.dbs.sys.fx;

import com.alravia.dbs.dialogs.layout.WorkspaceWindow;
import com.alravia.dbs.sys.Rx;

import javafx.event.ActionEvent;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.stage.Window;

/**
 * A dialog of a workspace window: {@link #showDialog()} builds its content and buttons and shows it.
 * Texts and actions come from the subclass's {@link Rx} (key "title" for the window title).
 */
public abstract class ButtonDialog$ extends Dialog$ implements WorkspaceWindow {

    /**
     * Built from getClass(), so texts are looked up for the concrete subclass.
     */
    protected final Rx rx = new Rx(getClass(), this);
    private final WorkspaceWindow owner;

    public ButtonDialog$(WorkspaceWindow owner) {
        this.owner = owner;
        // An owner that is neither a Window nor a Node already in a scene leaves the dialog
        // without an owner window.
        if (owner instanceof Window) {
            initOwner((Window) owner);
        } else if (owner instanceof Node && ((Node) owner).getScene() != null) {
            initOwner(((Node) owner).getScene().getWindow());
        }
        setResizable(true);
    }

    public abstract Node createContentPane();

    public abstract void createButtons();

    /** True closes the dialog. */
    public abstract boolean apply();

    @Override
    public Object getWorkspace() {
        return owner.getWorkspace();
    }

    public void showDialog() {
        setTitle(rx.getText("title"));
        getDialogPane().setContent(createContentPane());
        createButtons();
        // Runs after createButtons, once the buttons are in the pane.
        rx.updateActions();
        showAndWait();
    }

    private Button addButton(ButtonType type) {
        getDialogPane().getButtonTypes().add(type);
        // The pane makes one button for each added type; lookupButton returns that node.
        return (Button) getDialogPane().lookupButton(type);
    }

    public Button createOkButton() {
        Button button = addButton(ButtonType.OK);
        button.addEventFilter(ActionEvent.ACTION, event -> {
            // Consuming the action in a filter keeps the dialog open, so OK only closes it when
            // apply returns true.
            if (!apply()) {
                event.consume();
            }
        });
        return button;
    }

    public Button createCancelButton() {
        return addButton(ButtonType.CANCEL);
    }

    public Button createCloseButton() {
        return addButton(ButtonType.CLOSE);
    }

    public Button createHelpButton(String topic) {
        Button button = addButton(new ButtonType("Help", ButtonBar.ButtonData.HELP));
        button.addEventFilter(ActionEvent.ACTION, event -> {
            // Always consumed, so Help shows the topic and leaves the dialog open.
            event.consume();
            FxUtil.showHelp(topic);
        });
        return button;
    }

    public void showInformation(String message) {
        rx.showInformation(getDialogPane(), message);
    }
}
