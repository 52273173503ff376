/*
 * Shows a modal dialog from within the constructor and applies the result before the constructor
 * returns. The dialog has a name field and a combo listing the URL of every form in every layout
 * of the project. On OK the item is renamed; only for the item type is its link replaced.
 */
package com.alravia.dbs.forms.fx.editors;

import com.alravia.dbs.forms.fx.designer.FxFormEditor;
import com.alravia.dbs.forms.model.actors.FormUrl;
import com.alravia.dbs.forms.model.actors.MenuItemActor;
import com.alravia.dbs.forms.model.actors.MenuItemType;
import com.alravia.dbs.forms.model.unit.Form;
import com.alravia.dbs.schema.Layout;

import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Dialog;
import javafx.scene.control.TextField;
import javafx.scene.layout.VBox;

/**
 * Edits a menu entry, at once when made: its name and, for an item, the form it opens.
 */
public class MenuItemEditor extends Dialog<ButtonType> {

    public MenuItemEditor(FxFormEditor formEditor, MenuItemActor item) {
        setTitle("Menu Item");
        TextField nameField = new TextField(item.getName());
        ComboBox<String> formCombo = new ComboBox<>();
        for (Layout layout : formEditor.form.layout.project.getChildren()) {
            for (Form form : layout.forms) {
                formCombo.getItems().add(form.getURL());
            }
        }
        // The combo starts at the current target, which may be null for an item that has no link
        // yet.
        formCombo.setValue(item.url.targetFormURL);
        // Entries other than items, such as folders, open no form, so their combo is shown but
        // cannot be changed.
        formCombo.setDisable(item.itemType != MenuItemType.item);
        getDialogPane().setContent(new VBox(8, nameField, formCombo));
        getDialogPane().getButtonTypes().addAll(ButtonType.OK, ButtonType.CANCEL);
        // The dialog gets an owner window only when the editor is already in a scene.
        if (formEditor.getScene() != null) initOwner(formEditor.getScene().getWindow());
        // Closing the dialog without a button yields an empty result, which counts as Cancel and
        // leaves the item as it was.
        if (showAndWait().orElse(ButtonType.CANCEL) == ButtonType.OK) {
            item.rename(nameField.getText());
            if (item.itemType == MenuItemType.item) {
                // The new FormUrl starts with an empty variables list, so variables of the
                // previous link are not carried over.
                item.url = new FormUrl(item.menuActor, formCombo.getValue());
            }
        }
    }
}
