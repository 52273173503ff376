/*
 * A list view filled from form list items that selects the items whose value matches a given value
 * by string form.
 */
package com.alravia.dbs.forms.play.javaFx;

import com.alravia.dbs.forms.model.data.ListItem;
import com.alravia.dbs.forms.model.data.ListItems;

import javafx.scene.control.ListView;

public class FormFxList extends ListView {

    private final Object selectedValue;

    public FormFxList(Object selectedValue, final ListItems listItems) {
        this.selectedValue = selectedValue;
        addItems(listItems);
    }

    public void addItems(ListItems listItems) {
        for (ListItem item : listItems) {
            getItems().add(item);
            // Comparing toString forms lets an Integer 5 match an item value "5"; under the
            // default single selection, the last match stays selected.
            if (selectedValue != null && item.getValue() != null && selectedValue.toString().equals(item.getValue().toString())) {
                getSelectionModel().select(item);
            }
        }
    }
}
