/*
 * Renders each MenuActor in a list as "form / menu", for example "Orders / Main".
 */
package com.alravia.dbs.forms.fx.editors;

import com.alravia.dbs.forms.model.actors.MenuActor;

import javafx.scene.control.ListCell;

/**
 * Shows a menu by its form and name.
 */
public class MenuActorListCell extends ListCell<MenuActor> {

    @Override
    protected void updateItem(MenuActor item, boolean empty) {
        super.updateItem(item, empty);
        // Cells are reused, so an empty cell must clear its text or it would keep showing an
        // earlier menu.
        setText(empty || item == null ? null : item.getPageActor().form.getName() + " / " + item.getName());
    }
}
