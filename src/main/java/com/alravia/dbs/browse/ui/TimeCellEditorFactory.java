/*
 * Creates JIDE date cell editors set to the SQL date data type with time display on.
 */
package com.alravia.dbs.browse.ui;

import com.jidesoft.grid.CellEditorFactory;
import com.jidesoft.grid.DateCellEditor;

import javax.swing.CellEditor;

/**
 * @noinspection CloneableClassInSecureContext
 */
final class TimeCellEditorFactory implements CellEditorFactory {

        @Override
        public CellEditor create(){
            // Each call builds a new editor, so no editor is shared between cells.
            final DateCellEditor d = new DateCellEditor();
            // Data type 2, with time display also enabled.
            d.setDataType( DateCellEditor.DATA_TYPE_SQL_DATE );
            d.setTimeDisplayed( true );
            return d;
        }
}
