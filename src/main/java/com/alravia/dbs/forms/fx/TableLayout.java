package com.alravia.dbs.forms.fx;

/**
 * The rows and columns of a form panel: the clearthought TableLayout, whose sizes are pixels or
 * -1 (fill) and -2 (preferred).
 */
public class TableLayout extends info.clearthought.layout.TableLayout {

    public TableLayout(int[][] sizes) {
        super(toDouble(sizes));
    }

    private static double[][] toDouble(int[][] sizes) {
        double[][] result = new double[sizes.length][];
        for (int i = 0; i < sizes.length; i++) {
            result[i] = new double[sizes[i].length];
            for (int j = 0; j < sizes[i].length; j++) {
                result[i][j] = sizes[i][j];
            }
        }
        return result;
    }

    public int getColumnCount() {
        return getNumColumn();
    }

    public int getRowCount() {
        return getNumRow();
    }

    public double getColumnSize(int col) {
        return getColumn(col);
    }

    public double getRowSize(int row) {
        return getRow(row);
    }

    /** Takes the columns, rows and gaps of the other layout. */
    public void copyFrom(TableLayout other) {
        setColumn(other.getColumn());
        setRow(other.getRow());
        setHGap(other.getHGap());
        setVGap(other.getVGap());
    }
}
