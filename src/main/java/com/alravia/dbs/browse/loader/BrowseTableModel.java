/*
 * Table model for browsing one table's rows through its FilterStore, with PAGE_SIZE rows per page
 * and a tracked current row. In transposed mode it shows only the current row, as one line per
 * table column: cell 0 holds the Column and cell 1 holds its value. Row counts, values, classes,
 * editability and styles all branch on that flag. A LoadState drives editing, status text and the
 * side effects of setState. refresh cascades through the FilterStore children.
 */
package com.alravia.dbs.browse.loader;

import com.jidesoft.converter.ConverterContext;
import com.jidesoft.grid.CellStyle;
import com.jidesoft.grid.ContextSensitiveTableModel;
import com.jidesoft.grid.EditorContext;
import com.alravia.dbs.browse.ui.style.BrowseColors;
import com.alravia.dbs.browse.ui.style.BrowseTheme;
import com.alravia.dbs.data.result.ResultTableModel;
import com.alravia.dbs.deadlock.Watchdog;
import com.alravia.dbs.diagram.util.swing.SwingUtils;
import com.alravia.dbs.layout.model.Column;
import com.alravia.dbs.layout.model.ForeignKey;

import java.awt.Color;
import java.util.List;

import javax.swing.SwingConstants;
import javax.swing.UIManager;

public class BrowseTableModel extends ResultTableModel implements ContextSensitiveTableModel {


    public static final int PAGE_SIZE = 1000;

    public final FilterStore store;
    protected LoadState state = LoadState.fresh;

    public BrowseTableModel(FilterStore store) {
        this.store = store;
        super.setMaxRows(PAGE_SIZE);
    }

    public boolean hasRows() {
        return getTotalRows() > 0;
    }

    public int getCurrentRow() {
        return currentRow;
    }

    /**
     * Reads only from the current row, and returns null when that row or the column index is out
     * of range, for example on an empty result.
     */
    public Object getValueForColumn(int column) {
        if (currentRow < getTotalRows() && column > -1 && column < store.table.getColumns().size()) {
            return super.getValueAt(currentRow, column);
        }
        return null;
    }

    // Transposed view shows one record as rows of column name and value
    public int getRowCount() {
        // In transposed mode the row count is the number of table columns, not the number of
        // loaded rows.
        return transposed ? store.table.getColumns().size() : super.getRowCount();
    }

    public int getColumnCount() {
        return transposed ? 2 : super.getColumnCount();
    }

    public Column getColumnInfo(int row, int column) {
        int idx = transposed ? row : column;
        if (idx > -1 && idx < store.table.getColumns().size()) {
            return (Column) store.table.getColumns().get(idx);
        } else {
            return null;
        }
    }

    /**
     * In transposed mode the row picks a table column, and column 1 reads that column from the
     * current record. For example, row 2, column 1 returns the third column's value in currentRow.
     */
    public Object getValueAt(int row, int column) {
        if (transposed) {
            switch (column) {
                case 0:
                    return store.table.getColumns().get(row);
                case 1:
                    return currentRow < getTotalRows() ? super.getValueAt(currentRow, row) : null;
                default:
                    return null;
            }
        }
        return super.getValueAt(row, column);
    }

    /**
     * Skips the transposed mapping and reads the underlying result directly.
     */
    public Object getRawValueAt(int row, int column) {
        return super.getValueAt(row, column);
    }

    public Class getColumnClass(int column) {
        if (transposed) {
            return String.class;
        }
        return super.getColumnClass(column);
    }

    public String getColumnName(int column) {
        if (transposed) {
            return null;
        }
        return super.getColumnName(column);
    }


    /**
     * In transposed mode only the value column is editable, and only with rows in an editable
     * loaded store or while inserting. In the grid view only an editable store in loaded state
     * allows edits.
     */
    public boolean isCellEditable(int row, int column) {
        if (transposed) {
            if (column == 1) {
                if (state == LoadState.loaded && store.isEditable() && hasRows()) {
                    return true;
                }
                if (state == LoadState.insert) {
                    return true;
                }
            }
            return false;
        }
        return store.isEditable() && state == LoadState.loaded;
    }

    /**
     * Values are stored only in insert state; in any other state the call changes nothing.
     */
    public void setValueAt(Object value, int row, int column) {
        if (state == LoadState.insert) {
            if (transposed) {
                Column c = (Column) store.table.getColumns().get(row);
                // A typed string for a numeric column becomes an Integer when it parses: "42"
                // becomes 42, while "4.5" or "abc" stays a string.
                if (value instanceof String && c != null && c.getType().isNumeric()) {
                    try {
                        value = Integer.valueOf(String.valueOf(value));
                    } catch (NumberFormatException ex) {
                        // not a number.
                    }
                }
                super.setValueAt(value, currentRow, row);
            } else {
                super.setValueAt(value, row, column);
            }
            fireTableDataChanged();
        }
    }

    public Object getValueForColumnInfo(Column column) {
        int index = store.table.getColumns().indexOf(column);
        // Uses the underlying row count, so it answers the same in either view. setState calls
        // this on the parent's model to copy key values.
        if (index > -1 && currentRow < super.getRowCount()) {
            return super.getValueAt(currentRow, index);
        }
        return null;
    }

    // For cell style
    public final CellStyle cellStyle = new CellStyle();
    private static Color textColor = UIManager.getColor("Table.textForeground");

    /**
     * Returns the same shared CellStyle on every call, after resetting its priority, text, colors
     * and icon. A caller must therefore use the result before asking for another cell.
     */
    public CellStyle getCellStyleAt(int row, int column) {
        CellStyle ret = cellStyle;
        ret.setPriority(1);
        ret.setText(null);
        ret.setForeground(textColor);
        ret.setBackground(null);
        ret.setIcon(null);

        Column col = getColumnInfo(row, column);
        boolean isNum = col.getType().isNumeric();

        // Empty cells get hint text in the hint color. In insert state this is an autoincrement
        // note, or the column's type and default. Otherwise it is "null", or "no data" when the
        // transposed view has no record.
        if (getValueAt(row, column) == null) {
            ret.setForeground(BrowseColors.getHintForeground());
            if (state == LoadState.insert) {
                if (col.isAutoNumbered()) {
                    ret.setText("Autoincrement. Leave empty.");
                } else {
                    ret.setText(col.getFullTypeName() + (col.hasDefaultValue() ? "Default " + col.getDefaultValue() : ""));
                }
            } else {
                ret.setText((transposed && !hasRows()) ? "no data" : "null");
            }
        }

        // Large object columns show a pointer to the context menu instead of their value. In
        // transposed mode only the value column gets this, not the name column.
        if (col.getType().isLargeObject() && (!transposed || column == 1)) {
            ret.setForeground(BrowseColors.getHintForeground());
            ret.setHorizontalTextPosition(SwingConstants.RIGHT);
            ret.setIcon(SwingUtils.loadIcon("html.png"));
            ret.setText("Use 'View as' from context menu to view the content.");
        }

        if (transposed) {
            if (column == 0) {
                ret.setHorizontalAlignment(SwingConstants.RIGHT);
                ret.setBackground(BrowseTheme.getHeaderBackground());
                ret.setHorizontalTextPosition(SwingConstants.LEFT);
                // The name column's icon shows whether the store filters on that column.
                ret.setIcon(store.hasFilter(col) ? SwingUtils.loadIcon("find_small.png") : SwingUtils.loadIcon("find_small_gray.png"));
            } else {
                ret.setHorizontalAlignment(SwingConstants.LEFT);
            }
        } else {
            // In the grid view numeric columns align right and all others left.
            ret.setHorizontalAlignment(isNum ? SwingConstants.RIGHT : SwingConstants.LEFT);
        }
        return ret;
    }

    public boolean isCellStyleOn() {
        return true;
    }

    private int currentRow = 0;

    /**
     * With no rows the current row falls back to 0, and an out-of-range row is ignored, leaving
     * currentRow unchanged. The transposed view redraws because every visible cell depends on the
     * current row.
     */
    public void setCurrentRow(int row) {
        if (!hasRows()) {
            currentRow = 0;
            return;
        }

        if (row < super.getRowCount() && row > -1) {
            currentRow = row;
            if (transposed) {
                markDataChanged();
            }
        }
    }
    private boolean transposed = false;

    /**
     * When set, entering insert state copies the current record's values as the new record's
     * starting values.
     */
    private boolean insertMode = false;

    public void setInsertMode(boolean insertMode) {
        this.insertMode = insertMode;
    }

    public boolean isInsertMode() {
        return insertMode;
    }
    /**
     * Current row remembered on plannedToLoad and restored when the state becomes loaded.
     */
    private int savedRow = 0;

    /**
     * Stores the state first, then applies its side effects; states without a case of their own
     * only redraw.
     */
    public void setState(LoadState state) {
        this.state = state;
        Watchdog.checkAwtThreadPrint();
        switch (state) {
            case insert:
                // One slot per table column; any slot left null stays empty in the new record.
                Object[] defValues = new Object[store.table.getColumns().size()];
                if (insertMode) {
                    // Values are read before reset() below clears the rows, and auto-increment
                    // columns are left empty.
                    for (int j = 0; j < defValues.length; j++) {
                        if (!((Column) store.table.getColumns().get(j)).isAutoIncrement()) {
                            defValues[j] = getValueForColumn(j);
                        }
                    }
                }
                // Prefill the key columns with the values of the parent record
                if (store.parent != null && store.parent.model.getRowCount() != 0) {
                    // For each key column pair, the column on this table's side (chosen by
                    // store.inverse) gives the slot, and the other side's column is read from the
                    // parent's current row. For example, a child column customer_id linked to the
                    // parent's id receives the parent record's id.
                    for (int i = 0; i < store.foreignKey.getColumnCount(); i++) {
                        Column c = store.foreignKey.getColumn(i, store.inverse);
                        int idx = store.table.getColumns().indexOf(c);
                        c = store.foreignKey.getColumn(i, !store.inverse);
                        defValues[idx] = store.parent.model.getValueForColumnInfo(c);
                    }
                }
                // The new record replaces all loaded rows, and row 0 is selected once it is added
                // and the pending changes are applied.
                super.reset();
                super.addRecord(defValues);
                super.applyPending();
                this.setCurrentRow(0);
                break;
            case plannedToLoad:
                savedRow = currentRow;
                markDataChanged();
                break;
            case loaded:
                super.finish();
                // If the saved row lies past the reloaded rows, setCurrentRow keeps the previous
                // current row; with no rows it becomes 0.
                setCurrentRow(savedRow);
                markDataChanged();
                break;
            default:
                markDataChanged();
        }
    }

    public LoadState getState() {
        return state;
    }

    public boolean isTransposed() {
        return transposed;
    }

    public void setTransposed(boolean transposed) {
        this.transposed = transposed;
        fireTableStructureChanged();
    }

    public ConverterContext getConverterContextAt(int rowIndex, int columnIndex) {
        return null;
    }

    public EditorContext getEditorContextAt(int rowIndex, int columnIndex) {
        return null;
    }

    /**
     * In transposed mode, column 1 gets the class of the displayed table column, with row passed
     * as a column index. While inserting, foreign key columns get ForeignKey instead.
     */
    public Class getCellClassAt(int row, int column) {
        Class ret = String.class;
        if (transposed) {
            switch (column) {
                case 0:
                    ret = String.class;
                    break;
                case 1:
                    if (state == LoadState.insert && this.getColumnInfo(row, column).isForeignKey()) {
                        ret = ForeignKey.class;
                    } else {
                        ret = super.getColumnClass(row);
                    }
                    break;
            }
        } else {
            ret = getColumnClass(column);
        }
        return ret;
    }

    /**
     * Example: currentRow 4 on a full first page of 1000 rows, with a 1000-row limit, gives
     * "5/1000 Page 1". The page suffix appears past the first page or when a page is full. The
     * insert state has no case and returns null.
     */
    public String getStatusText() {
        switch (state) {
            case plannedToLoad:
                return "Wait to load";
            case loaded:
                if (getPageIndex() == 0 && getTotalRows() == 0) {
                    return "No data";
                } else {
                    StringBuilder ret = new StringBuilder();
                    ret.append(currentRow + 1);
                    ret.append("/").append(getTotalRows());
                    if (super.getPageIndex() > 0 || getTotalRows() >= getMaxRows()) {
                        ret.append(" Page ").append(super.getPageIndex() + 1);
                    }
                    return ret.toString();
                }
            case fresh:
                return "Not loaded";
            case loading:
                return "Loading";
            case timeout:
                return "Timeout";
            case failed:
                return "Failed";
        }
        return null;
    }

    /**
     * Counts loaded rows on the current page, ignoring the transposed view.
     */
    public int getTotalRows() {
        return super.getRowCount();
    }

    /**
     * With withChild set, the model pauses fetching, marks itself planned and clears its rows.
     * Children are always refreshed with true, so everything below this model is cleared either
     * way.
     */
    public void refresh(boolean withChild) {
        if (withChild) {
            setFetchPaused(true);
            setState(LoadState.plannedToLoad);
            reset();
        }
        for (FilterStore fs : (List<FilterStore>) store.getChildren()) {
            fs.model.refresh(true);
        }
    }

    /**
     * Like refresh, but sets the given state instead of clearing; children are still fully
     * refreshed.
     */
    public void setStateAndRefresh(LoadState newState, boolean withChild) {
        if (withChild) {
            setState(newState);
        }
        for (FilterStore fs : (List<FilterStore>) store.getChildren()) {
            fs.model.refresh(true);
        }
    }
}
