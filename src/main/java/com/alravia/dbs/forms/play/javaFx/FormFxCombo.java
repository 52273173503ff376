/*
 * A combo box filled from form list items that preselects the item whose value matches a given
 * value by string form.
 */
package com.alravia.dbs.forms.play.javaFx;

import com.alravia.dbs.forms.model.data.ListItem;
import com.alravia.dbs.forms.model.data.ListItems;

import java.util.HashMap;

import javafx.scene.control.ComboBox;

public class FormFxCombo extends ComboBox {

    private final Object selectedValue;

    private final HashMap itemCache = new HashMap();

    public FormFxCombo(Object selectedValue, final ListItems listItems) {
        this.selectedValue = selectedValue;
        addItems(listItems);
    }

    public void addItems(ListItems listItems ) {
        for (ListItem item : listItems) {
            getItems().add(item);
            // Comparing toString forms lets an Integer 5 select an item with value "5"; when
            // several items match, the last one stays selected.
            if (selectedValue != null && item.getValue() != null &&  selectedValue.toString().equals(item.getValue().toString())) {
                setValue( item );
            }
        }
    }
}
