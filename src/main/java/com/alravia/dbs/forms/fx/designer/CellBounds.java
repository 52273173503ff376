/*
 * Turns the grid constraints that GridPane keeps on a node into one immutable value of column, row
 * and spans.
 */
package com.alravia.dbs.forms.fx.designer;

import javafx.scene.Node;
import javafx.scene.layout.GridPane;

/**
 * The cells of a grid that a node covers.
 */
public class CellBounds {

    public final int col, row, colSpan, rowSpan;

    private CellBounds(int col, int row, int colSpan, int rowSpan) {
        this.col = col;
        this.row = row;
        this.colSpan = colSpan;
        this.rowSpan = rowSpan;
    }

    public static CellBounds from(Node node) {
        Integer col = GridPane.getColumnIndex(node), row = GridPane.getRowIndex(node);
        Integer colSpan = GridPane.getColumnSpan(node), rowSpan = GridPane.getRowSpan(node);
        // GridPane returns null for a constraint that was never set, so a missing index becomes 0
        // and a missing span becomes 1.
        return new CellBounds(col == null ? 0 : col, row == null ? 0 : row, colSpan == null ? 1 : colSpan, rowSpan == null ? 1 : rowSpan);
    }
}
