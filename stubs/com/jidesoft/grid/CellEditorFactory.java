package com.jidesoft.grid;

import javax.swing.CellEditor;

/**
 * Stand-in for JIDE's commercial CellEditorFactory (not on any registry): creates a new cell
 * editor each time a cell of the registered class starts editing.
 */
public interface CellEditorFactory {

    CellEditor create();
}
