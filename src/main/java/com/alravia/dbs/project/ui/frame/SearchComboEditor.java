/*
 * Search field used as the editable part of a DiagramComboBox. As the user types, the
 * QuickFilterField filtering hook refills the combo with the project's matching diagrams and opens
 * its popup. Combo action listeners and text selection go to the inner text field, and the edited
 * item is always the typed text.
 */
package com.alravia.dbs.project.ui.frame;

import com.jidesoft.grid.QuickFilterField;

import com.alravia.dbs.diagram.model.DiagramTable;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxEditor;

@SuppressWarnings({"SuspiciousMethodCalls"})
class SearchComboEditor extends QuickFilterField implements ComboBoxEditor {

    public SearchComboEditor(final DiagramComboBox comboBox) {
        super();
        this.comboBox = comboBox;
        setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        setHintText("Type here to search");
        setPreferredSize(new Dimension(160, 18));
    }

    final DiagramComboBox comboBox;

    @Override
    public Component getEditorComponent() {
        return this;
    }

    @Override
    public void setItem(Object o) {
    }

    @Override
    public Object getItem() {
        return getText();
    }

    @Override
    public void selectAll() {
        _textField.selectAll();
    }

    @Override
    public void addActionListener(ActionListener l) {
        // Registering on the inner text field lets the combo hear Enter pressed in that field.
        _textField.addActionListener(l);
    }

    @Override
    public void removeActionListener(ActionListener l) {
        _textField.removeActionListener(l);
    }

    private String lastSearchText;

    @Override
    public void applyFilter(String text) {
        // The rebuild is skipped when no project is open, when the text is null or empty, or when
        // it equals the previous search, so the same text does not clear and refill the list
        // again.
        if (comboBox.workspace.hasProject() && text != null && text.length() > 0 && !text.equals(lastSearchText)) {
            lastSearchText = text;
            comboBox.removeAllItems();
            String needle = getSearchingText();
            for (final DiagramTable diagramTable : (Iterable<DiagramTable>) comboBox.workspace.getProject().getAllDiagrams()) {
                if (matches(diagramTable, needle)) {
                    comboBox.addItem(diagramTable);
                }
            }
            comboBox.showPopup();
        }
    }
}
