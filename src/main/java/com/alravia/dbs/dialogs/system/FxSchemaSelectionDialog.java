/*
 * Builds a three-level tree of check boxes once, in the constructor: the project at the root, each
 * schema below it, and that schema's tables then its views as leaves. A leaf starts ticked when
 * the initial selection contains it. showDialog blocks until the dialog closes and, only on OK,
 * rebuilds the selection from the ticked leaves. The same TreeSelection object is cleared and
 * refilled each time, so getSelection returns one object across calls.
 */
package com.alravia.dbs.dialogs.system;

import com.alravia.dbs.diagram.model.TreeSelection;
import com.alravia.dbs.layout.model.Schema;
import com.alravia.dbs.schema.Project;
import javafx.scene.Scene;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBoxTreeItem;
import javafx.scene.control.Dialog;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.control.cell.CheckBoxTreeCell;

import java.util.Optional;

/**
 * Lets the user tick tables and views of the project's schemas (a schema ticks all of its own).
 */
public class FxSchemaSelectionDialog {

    private final Dialog<ButtonType> dialog = new Dialog<>();
    private final CheckBoxTreeItem<Object> root;
    private final TreeSelection selection = new TreeSelection();
    /**
     * This starts true, so a caller that reads it before showDialog sees the dialog as cancelled.
     */
    private boolean cancelled = true;

    /**
     * initial: the tables ticked at the start; null for none.
     */
    public FxSchemaSelectionDialog(Scene scene, String title, Project project, TreeSelection initial) {
        // Without a scene, the dialog gets no owner window.
        if (scene != null) {
            dialog.initOwner(scene.getWindow());
        }
        dialog.setTitle(title);
        root = new CheckBoxTreeItem<>(project);
        for (Schema schema : project.getSchemas()) {
            CheckBoxTreeItem<Object> schemaItem = new CheckBoxTreeItem<>(schema);
            for (Object table : schema.tables) {
                schemaItem.getChildren().add(createItem(table, initial));
            }
            for (Object view : schema.views) {
                schemaItem.getChildren().add(createItem(view, initial));
            }
            root.getChildren().add(schemaItem);
        }
        root.setExpanded(true);
        TreeView<Object> tree = new TreeView<>(root);
        // CheckBoxTreeCell draws the boxes, and CheckBoxTreeItem ties a parent's tick to its
        // children's, so ticking a schema ticks all its tables and views.
        tree.setCellFactory(CheckBoxTreeCell.forTreeView());
        tree.setPrefSize(400, 450);
        dialog.getDialogPane().setContent(tree);
        dialog.getDialogPane().getButtonTypes().addAll(ButtonType.OK, ButtonType.CANCEL);
    }

    private static CheckBoxTreeItem<Object> createItem(Object table, TreeSelection initial) {
        CheckBoxTreeItem<Object> item = new CheckBoxTreeItem<>(table);
        // Membership is tested with the table object itself, so the initial selection must hold
        // the same objects that the schemas list.
        item.setSelected(initial != null && initial.contains(table));
        return item;
    }

    /**
     * Shows the dialog and waits until the user closes it; with OK the ticked tables are the
     * selection.
     */
    public void showDialog() {
        Optional<ButtonType> answer = dialog.showAndWait();
        // Closing the window without a button gives an empty Optional, which counts as a cancel,
        // the same as Cancel.
        cancelled = answer.isEmpty() || answer.get() != ButtonType.OK;
        if (!cancelled) {
            // The selection is cleared only on OK, so after a cancel the previous selection stays
            // as it was.
            selection.clear();
            for (TreeItem<Object> schemaItem : root.getChildren()) {
                for (TreeItem<Object> item : schemaItem.getChildren()) {
                    // Only leaves are read. A ticked schema adds nothing by itself, only its
                    // ticked tables and views do, and the root is never added.
                    if (((CheckBoxTreeItem<Object>) item).isSelected()) {
                        selection.select(item.getValue());
                    }
                }
            }
        }
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public TreeSelection getSelection() {
        return selection;
    }
}
