package com.jidesoft.grid;

import com.jidesoft.converter.ConverterContext;

/**
 * Stand-in for JIDE's commercial ContextSensitiveTableModel (not on any registry): a table model
 * whose cells, not only its columns, say their class, their editor context and their converter
 * context. {@link CellStyleTable} picks editors and renderers by them.
 */
public interface ContextSensitiveTableModel {

    /**
     * How the value of a cell is turned into text; null for the default conversion.
     */
    ConverterContext getConverterContextAt(int rowIndex, int columnIndex);

    /**
     * Which registered editor of the cell class edits the cell; null for the default one.
     */
    EditorContext getEditorContextAt(int rowIndex, int columnIndex);

    Class getCellClassAt(int rowIndex, int columnIndex);
}
