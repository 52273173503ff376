/*
 * Makes a new date cell editor for each cell that holds SQL timestamps, and shows the time part as
 * well as the date.
 */
package com.alravia.dbs.browse.ui;

import com.jidesoft.grid.CellEditorFactory;
import com.jidesoft.grid.DateCellEditor;

import javax.swing.CellEditor;

/**
 * @noinspection CloneableClassInSecureContext
 */
final class DateTimeCellEditorFactory implements CellEditorFactory {

    @Override
    public CellEditor create(){
        final DateCellEditor d = new DateCellEditor();
        d.setDataType( DateCellEditor.DATA_TYPE_SQL_TIMESTAMP );
        d.setTimeDisplayed( true );
        return d;
    }
}
