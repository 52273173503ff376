/*
 * Makes a new ForeignKeyCellEditor on every call; all of them share one lookup model.
 */
package com.alravia.dbs.browse.ui;

import com.jidesoft.grid.CellEditorFactory;

import javax.swing.CellEditor;

/**
 * @noinspection CloneableClassInSecureContext
 */
final class ForeignKeyCellEditorFactory implements CellEditorFactory {
    @Override
    public CellEditor create(){
        return new ForeignKeyCellEditor();
    }
}
