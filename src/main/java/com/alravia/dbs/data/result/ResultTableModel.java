package com.alravia.dbs.data.result;

import com.jidesoft.grid.CellStyle;
import com.jidesoft.grid.StyleModel;
import com.alravia.dbs.layout.model.DataType;

import java.awt.Color;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.table.AbstractTableModel;

/**
 * Rows are buffered in pendingRows by the loading thread and moved into rows by applyPending, run
 * every 300 ms by a shared timer for each model in activeModels.
 */
public class ResultTableModel extends AbstractTableModel implements StyleModel {

    private final CellStyle valueStyle = new CellStyle();
    private final CellStyle nullStyle = new CellStyle();
    /**
     * One timer serves every model; it starts when the class loads and is never stopped here.
     */
    private static Timer refreshTimer = new Timer(300, new RefreshAction());
    /**
     * Copy-on-write, so the timer can iterate while models register or remove themselves.
     */
    static List<ResultTableModel> activeModels = new CopyOnWriteArrayList<>();

    private int[] columnTypes;
    private String[] columnNames;
    private final List rows = new ArrayList();
    private final List pendingRows = new ArrayList();
    private String[] pendingColumnNames;
    private int[] pendingColumnTypes;
    private boolean dataChanged = false; // set by markDataChanged, cleared on refresh

    private int pageIndex = 0;
    private int maxRows = Integer.MAX_VALUE;
    protected boolean fetchPaused = false;
    private boolean complete = false;
    /** Total rows read — may exceed rows.size() while rows are still pending. */
    protected int readCount = 0;

    static {
        refreshTimer.setRepeats(true);
        refreshTimer.start();
    }

    public ResultTableModel() {
        super();
        columnNames = new String[0];
        columnTypes = new int[0];
        nullStyle.setText("null");
        nullStyle.setForeground(Color.lightGray);
    }

    /**
     * Stages column metadata for the next refresh and discards pending rows.
     */
    public synchronized void beginLoad(String[] columnNames, int[] columnTypes) {
        // Columns staged here replace the visible ones only on the next applyPending, which then
        // fires a structure change instead of row inserts.
        this.fetchPaused = false;
        this.pendingRows.clear();
        this.pendingColumnNames = columnNames;
        this.pendingColumnTypes = columnTypes;
        this.complete = false;
        register();
    }

    private void register() {
        if (!activeModels.contains(this)) {
            activeModels.add(this);
        }
    }

    /** Returns the type of column corresponding to column <i>i</i>. */
    @Override
    public Class getColumnClass(int i) {
        // Out-of-range indexes, including before any columns are applied, report String.
        if (i <0 || i >= columnTypes.length) return String.class;

        switch (columnTypes[i]) {
            case Types.BOOLEAN:
            case Types.BIT:
                return Boolean.class;
            case Types.DOUBLE:
            case Types.DECIMAL:
            case Types.REAL:
            case Types.NUMERIC:
            case Types.FLOAT:
                return Double.class;
            case Types.BIGINT:
            case Types.SMALLINT:
            case Types.INTEGER:
            case Types.TINYINT:
                return Integer.class;
            case Types.CHAR:
                return Character.class;
            case Types.VARCHAR:
            case Types.LONGVARCHAR:
                return String.class;
            case Types.BINARY:
            case Types.BLOB:
                return Blob.class;
            case Types.DATE:
                return Date.class;
            case Types.TIME:
                return Time.class;
            case Types.TIMESTAMP:
                return Timestamp.class;
            case Types.CLOB:
                return Clob.class;
            default:
                return String.class;
        }
    }

    public boolean isNumericColumn(int i) {
        // Guards only the upper bound; a negative index still throws.
        if (columnTypes.length <= i) return false;
        return columnTypes[i] == Types.DOUBLE ||
                columnTypes[i] == Types.DECIMAL ||
                columnTypes[i] == Types.BIGINT ||
                columnTypes[i] == Types.SMALLINT ||
                columnTypes[i] == Types.FLOAT ||
                columnTypes[i] == Types.INTEGER ||
                columnTypes[i] == Types.NUMERIC ||
                columnTypes[i] == Types.REAL ||
                columnTypes[i] == Types.TINYINT;
    }

    public void advancePage(int pageSize) {
        // Clamped at zero, so a negative pageSize steps back without going below the first page.
        this.pageIndex = Math.max(0, pageIndex + pageSize);
    }

    public Object[] getRow(int rowIndex) {
        return (Object[]) rows.get(rowIndex);
    }

    public int getPageIndex() {
        return pageIndex;
    }

    /**
     * Row limit for the current page: {@code (pageIndex + 1) * maxRows + 7}.
     * Returns {@link Integer#MAX_VALUE} when {@code maxRows == Integer.MAX_VALUE}.
     */
    public int getRowLimit() {
        // Example: pageIndex 1, maxRows 100 gives 2 * 100 + 7 = 207. The unlimited case is checked
        // first because the product would overflow int.
        return getMaxRows() == Integer.MAX_VALUE
                ? Integer.MAX_VALUE
                : (pageIndex + 1) * getMaxRows() + 7;
    }

    /** True once the number of rows read has reached maxRows. */
    public final boolean isRowLimitReached() {
        // Counts pending rows too, so the limit can be reached before the rows are visible.
        return readCount >= maxRows;
    }

    public final void setMaxRows(int maxRows) {
        this.maxRows = maxRows;
    }

    public final int getMaxRows() {
        return maxRows;
    }

    /**
     * True while fewer than maxRows rows have been read and fetching is not paused.
     */
    public boolean hasMoreRows() {
        return readCount < maxRows && !fetchPaused;
    }

    /**
     * Maximum number of rows to fetch. Default returns {@link Integer#MAX_VALUE}, i.e. no limit.
     */
    public int getFetchLimit() {
        return Integer.MAX_VALUE;
    }

    /**
     * Suspends or resumes the row fetch.
     */
    public void setFetchPaused(boolean paused) {
        this.fetchPaused = paused;
    }

    public synchronized void reset() {
        this.readCount = 0;
        rows.clear();
        pendingRows.clear();
        // Columns are kept; only row data and the read counter are cleared.
        fireTableDataChanged();
    }

    public CellStyle getCellStyleAt(int rowIndex, int columnIndex) {
        boolean isNumberColumn = columnIndex > -1 && columnIndex < this.columnTypes.length && DataType.isNumericCode(this.columnTypes[columnIndex]);
        // The two CellStyle instances are shared and mutated per call, so a returned style holds
        // only until the next call.
        CellStyle cellStyle = getValueAt(rowIndex, columnIndex) == null ? nullStyle : valueStyle;
        cellStyle.setHorizontalAlignment(
                isNumberColumn ? SwingConstants.RIGHT : SwingConstants.LEFT
        );
        return cellStyle;
    }

    public boolean isCellStyleOn() {
        return true;
    }

    /** True after {@link #finish()} has been called. */
    public boolean isComplete() {
        return complete;
    }

    /**
     * Flushes all pending rows and fires the Swing events, then marks the model
     * complete so the next refresh removes it from the refreshed models.
     */
    public void finish() {
        // Flush before setting complete, so this final applyPending still sees the model as
        // active; the next applyPending drops it from activeModels.
        applyPending();
        complete = true;
    }

    public int getRowCount() {
        return rows.size();
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public Object getValueAt(int rowIndex, int col) {
        Object[] row = (Object[]) rows.get(rowIndex);
        return row[col];
    }

    /**
     * Adds a row to the pending buffer.
     * The row becomes visible after the next {@link #applyPending()} call
     * (triggered by the 300ms refresh timer or a {@link #finish()} call).
     */
    public synchronized void addRecord(Object[] rowData) {
        if (rowData == null) {
            throw new NullPointerException("Cannot add NULL record to Result.");
        }
        pendingRows.add(rowData);
        // readCount increases here, not when rows become visible, which hasMoreRows and
        // isRowLimitReached rely on.
        readCount++;
    }

    /**
     * Transfers all pending rows into {@link #rows} and fires the Swing data/structure
     * events if there is anything to show.
     */
    public synchronized void applyPending() {
        boolean structureChanged = false;
        if (pendingColumnNames != null) {
            columnNames = pendingColumnNames;
            columnTypes = pendingColumnTypes;
            pendingColumnNames = null;
            pendingColumnTypes = null;
            structureChanged = true;
        }
        // When columns changed in the same pass, the structure event alone announces the new rows,
        // so no insert event is fired.
        if (!pendingRows.isEmpty()) {
            rows.addAll(pendingRows);
            if (!structureChanged) {
                // Inserted range covers the appended block: with 10 old rows and 5 pending, rows
                // 10 to 14.
                fireTableRowsInserted(rows.size() - pendingRows.size(), rows.size() - 1); // notify rows added
            }
            pendingRows.clear();
        }
        if (structureChanged) {
            fireTableStructureChanged(); // notify columns changed
        } else if (dataChanged) {
            fireTableDataChanged(); // notify data changed
        }
        dataChanged = false; // clear data-changed flag
        if (complete) {
            // Removal only after complete is set; a later markDataChanged or beginLoad registers
            // the model again.
            activeModels.remove(this); // stop refreshing once model is fully loaded
        }
    }

    /** Signals that existing data was modified. */
    public synchronized void markDataChanged() {
        dataChanged = true;
        register();
    }

    public String getColumnName(int column) {
        // Indexes past the end give null rather than throwing.
        return column < columnNames.length ? columnNames[column] : null;
    }

    public int getColumnType(int column) {
        return columnTypes[column];
    }

    /**
     * Returns the index of the column for the given name, ignoring case.
     *
     * @param columnName The column name.
     * @return The column index, or -1 if no column matches.
     */
    public int findColumnIgnoreCase(String columnName) {
        for (int i = 0; i < columnNames.length; i++) {
            // columnName must not be null; a null entry in columnNames simply never matches.
            if (columnName.equalsIgnoreCase(columnNames[i])) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void setValueAt(Object value, int rowIndex, int colIndex) {
        Object[] row = getRow(rowIndex);
        // Writes straight into the stored row without firing a table event; callers use
        // markDataChanged to have it shown.
        row[colIndex] = value;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(rows.size()).append(" rows; Columns [ ");
        // At most 15 names are listed; the ellipsis appears when there are 15 or more, even if all
        // were printed.
        for (int i = 0; i < columnNames.length && i < 15; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(columnNames[i]);
        }
        if (columnNames.length >= 15) {
            sb.append("...");
        }
        sb.append(" ]");
        return sb.toString();
    }

    public int getReadCount() {
        return readCount;
    }

    public String getReadStatus() {
        return String.format("Read %s rows", readCount);
    }
}
