/*
 * Makes a new multiline string cell editor on every call, for cells whose text can span several
 * lines.
 */
package com.alravia.dbs.browse.ui;

import com.jidesoft.grid.CellEditorFactory;
import com.jidesoft.grid.MultilineStringCellEditor;

import javax.swing.CellEditor;

/**
 * @noinspection CloneableClassInSecureContext
 */
final class MultilineStringCellEditorFactory implements CellEditorFactory {

    @Override
    public CellEditor create(){
        return new MultilineStringCellEditor();
    }

}
