package com.jidesoft.grid;

/**
 * Stand-in for JIDE's commercial HeaderStyleModel (not on any registry): a table model that gives
 * each header cell a {@link CellStyle}, applied by the header renderer of {@link CellStyleTable}.
 */
public interface HeaderStyleModel {

    /**
     * The style of the header cell of a model column; the header row is 0.
     */
    CellStyle getHeaderStyleAt(int rowIndex, int columnIndex);

    boolean isHeaderStyleOn();
}
