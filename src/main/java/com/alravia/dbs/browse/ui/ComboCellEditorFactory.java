/*
 * Makes cell editors whose combo box lists four display-mode labels from BrowseEditor in a fixed
 * order: separator, text, image and external. Each call to create returns a new editor with its
 * own combo box.
 */
package com.alravia.dbs.browse.ui;

import com.jidesoft.combobox.ExComboBox;
import com.jidesoft.combobox.ListExComboBox;
import com.jidesoft.grid.CellEditorFactory;
import com.jidesoft.grid.ExComboBoxCellEditor;

import javax.swing.CellEditor;

/**
 * @noinspection CloneableClassInSecureContext
 */
final class ComboCellEditorFactory implements CellEditorFactory {
    @Override
    public CellEditor create(){

        return new ExComboBoxCellEditor(){
            @Override
            public ExComboBox createExComboBox() {
                ExComboBox cbx = new ListExComboBox();
                cbx.addItem(BrowseEditor.separatorLabel);
                cbx.addItem(BrowseEditor.showTextLabel);
                cbx.addItem(BrowseEditor.showImageLabel);
                cbx.addItem(BrowseEditor.showExternalLabel);
                return cbx;
            }
        };
    }
}
