package com.jidesoft.list;

import com.jidesoft.swing.CheckBoxList;
import com.jidesoft.swing.LabeledTextField;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Stand-in for JIDE's commercial QuickListFilterField (not on any registry): a text field that
 * filters a list model as the user types; the list shows the display list model. The selection of
 * the list set on it (and the checks of a CheckBoxList) stay on the same elements while filtering.
 */
public class QuickListFilterField extends LabeledTextField {

    private final FilterableListModel displayListModel;
    private JList<?> list;

    public QuickListFilterField(ListModel<?> listModel) {
        displayListModel = new FilterableListModel(listModel);
        getTextField().getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                applyFilter();
            }

            public void removeUpdate(DocumentEvent e) {
                applyFilter();
            }

            public void changedUpdate(DocumentEvent e) {
                applyFilter();
            }
        });
    }

    public FilterableListModel getDisplayListModel() {
        return displayListModel;
    }

    public JList<?> getList() {
        return list;
    }

    public void setList(JList<?> list) {
        this.list = list;
    }

    /**
     * Filters with the field's text. The list's selection models are kept adjusting meanwhile, so
     * their listeners hear of the change once, when the same elements are selected again.
     */
    private void applyFilter() {
        if (list == null) {
            displayListModel.setFilterText(getText());
            return;
        }
        List<ListSelectionModel> selections = new ArrayList<>();
        selections.add(list.getSelectionModel());
        if (list instanceof CheckBoxList) {
            selections.add(((CheckBoxList) list).getCheckBoxListSelectionModel());
        }
        List<List<Integer>> selected = new ArrayList<>();
        for (ListSelectionModel selection : selections) {
            List<Integer> actual = new ArrayList<>();
            for (int i = 0; i < displayListModel.getSize(); i++) {
                if (selection.isSelectedIndex(i)) {
                    actual.add(displayListModel.getActualIndexAt(i));
                }
            }
            selected.add(actual);
            selection.setValueIsAdjusting(true);
        }
        displayListModel.setFilterText(getText());
        for (int s = 0; s < selections.size(); s++) {
            ListSelectionModel selection = selections.get(s);
            selection.clearSelection();
            for (int actual : selected.get(s)) {
                int shown = displayListModel.getIndexAt(actual);
                if (shown >= 0) {
                    selection.addSelectionInterval(shown, shown);
                }
            }
            selection.setValueIsAdjusting(false);
        }
    }
}
