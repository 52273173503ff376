/*
 * Creates JIDE date cell editors set to the SQL time data type with time display on, returning a
 * new editor on every create call.
 */
package com.alravia.dbs.browse.ui;

import com.jidesoft.grid.CellEditorFactory;
import com.jidesoft.grid.DateCellEditor;

import javax.swing.CellEditor;

/**
 * @noinspection CloneableClassInSecureContext
 */
final class DateCellEditorFactory implements CellEditorFactory {

    @Override
    public CellEditor create(){
        final DateCellEditor dateCellEditor = new DateCellEditor();
        // Data type 3, with time display also enabled.
        dateCellEditor.setDataType( DateCellEditor.DATA_TYPE_SQL_TIME );
        dateCellEditor.setTimeDisplayed( true );
        return dateCellEditor;
    }

}
