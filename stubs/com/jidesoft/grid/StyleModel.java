package com.jidesoft.grid;

/**
 * Stand-in for JIDE's commercial StyleModel (not on any registry): a table model that gives each
 * cell a {@link CellStyle}, which {@link CellStyleTable} applies while rendering.
 */
public interface StyleModel {

    /**
     * The style of the cell at model row and column, or null for the renderer's own look.
     */
    CellStyle getCellStyleAt(int rowIndex, int columnIndex);

    /**
     * False switches the styles of this model off.
     */
    boolean isCellStyleOn();
}
