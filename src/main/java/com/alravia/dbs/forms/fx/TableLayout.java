package com.alravia.dbs.forms.fx;

/**
 * The rows and columns of a form panel: the clearthought TableLayout, whose sizes are pixels or
 * -1 (fill) and -2 (preferred), under the short names the forms model calls.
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

    /** The number of columns. */
    public int a() {
        return getNumColumn();
    }

    /** The number of rows. */
    public int b() {
        return getNumRow();
    }

    public void a(double hGap) {
        setHGap((int) hGap);
    }

    public void b(double vGap) {
        setVGap((int) vGap);
    }

    /** Inserts a column of that size at the index. */
    public void a(int index, int size) {
        insertColumn(index, size);
    }

    /** Sets the size of a column. */
    public void b(int index, int size) {
        setColumn(index, size);
    }

    /** Inserts a row of that size at the index. */
    public void c(int index, int size) {
        insertRow(index, size);
    }

    public void a(int col) {
        deleteColumn(col);
    }

    /** The size of a column. */
    public double b(int col) {
        return getColumn(col);
    }

    public void c(int row) {
        deleteRow(row);
    }

    /** Takes the columns, rows and gaps of the other layout. */
    public void a(TableLayout other) {
        setColumn(other.getColumn());
        setRow(other.getRow());
        setHGap(other.getHGap());
        setVGap(other.getVGap());
    }
}
