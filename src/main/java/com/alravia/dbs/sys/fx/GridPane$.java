package com.alravia.dbs.sys.fx;

import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.layout.GridPane;

/**
 * A grid built fluently. Cells are given as in TableLayout: "col,row[,col2,row2][,h,v]", the last column
 * and row included, h one of l/c/r/f and v one of t/c/b/f (f fills); column and row sizes as in
 * {@link FxExt#withColumns}.
 */
public class GridPane$ extends GridPane {

    public GridPane$ add(Node node, String cell) {
        String[] parts = cell.split(",");
        int[] numbers = new int[4];
        int count = 0;
        while (count < parts.length && count < 4 && parts[count].trim().matches("\\d+")) {
            numbers[count] = Integer.parseInt(parts[count].trim());
            count++;
        }
        int col2 = count == 4 ? numbers[2] : numbers[0];
        int row2 = count == 4 ? numbers[3] : numbers[1];
        String h = count < parts.length ? parts[count].trim() : null;
        String v = count + 1 < parts.length ? parts[count + 1].trim() : null;
        FxExt.placeCell(this, node, numbers[0], numbers[1], col2 - numbers[0] + 1, row2 - numbers[1] + 1, h, v);
        return this;
    }

    public GridPane$ withColumns(int... widths) {
        return FxExt.withColumns(this, widths);
    }

    public GridPane$ withRows(int... heights) {
        return FxExt.withRows(this, heights);
    }

    public GridPane$ withGaps() {
        return FxExt.withGaps(this);
    }

    public GridPane$ withSpacing() {
        return withGaps();
    }

    public GridPane$ withPadding() {
        setPadding(new Insets(10));
        return this;
    }
}
