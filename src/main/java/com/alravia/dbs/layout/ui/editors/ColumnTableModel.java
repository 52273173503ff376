/*
 * Backs a Swing table that lists a cell's columns, one row per child, with a Visible checkbox, an
 * icon, the name, a details string and the description. The selectedColumns list holds the hidden
 * columns: a row shows as visible while its column is absent from the list, unticking the box adds
 * the column and ticking it removes it. The list starts from the selected node's stored columns,
 * and clearSelection and selectAllColumns rewrite it in bulk, then fire a full data change so the
 * table repaints. With a null list, getValueAt and isVisible report every row as visible,
 * clearSelection and selectAllColumns return early, and isCellEditable keeps the box read-only.
 */
package com.alravia.dbs.layout.ui.editors;

import com.alravia.dbs.diagram.model.Cell;
import com.alravia.dbs.diagram.model.DiagramNode;
import com.alravia.dbs.layout.model.Column;
import com.alravia.dbs.rdbms.DatabaseDialect;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.table.AbstractTableModel;

public class ColumnTableModel extends AbstractTableModel {

    private final Cell model;
    private final String[] columnNames;
    /**
     * Columns whose Visible box is unticked, kept as a raw list and matched with contains, so
     * membership follows the columns' equals.
     */
    protected final List selectedColumns;

    public ColumnTableModel(DiagramNode selectedNode, Cell model) {
        this.model = model;
        columnNames = new String[]{"Visible", "", "Name", "Details", "Description"};

        // selectedColumns stays null only for a non-empty model with no selected node. In that
        // case every row shows as visible and cannot be edited.
        if (model.isEmpty() || selectedNode != null) {
            selectedColumns = new ArrayList();
            // The node's columns are copied into a new list, so adding to or removing from this
            // list leaves the node's own collection unchanged.
            if (selectedNode != null && selectedNode.hasSelectedColumns()) selectedColumns.addAll(selectedNode.getSelectedColumns());
        } else {
            selectedColumns = null;
        }

    }

    @Override
    public String getColumnName(int columnIndex) {
        return columnNames[columnIndex];
    }

    @Override
    public int getRowCount() {
        return model.size();
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // Rows map by index to the model's children, and a null child gives null in every column.
        Column column = (Column) model.getChildAt(rowIndex);
        if (column != null) {
            switch (columnIndex) {
                case 0:
                    return (selectedColumns == null || !selectedColumns.contains(column));
                case 1:
                    return column.getIcon();
                case 2:
                    return column.getDisplayName();
                case 3:
                    // The dialect is looked up for every row, so each column must reach a schema
                    // through its table even when it is not auto-increment. Parts are appended in
                    // a fixed order, with a trailing space after the type, the keyword and
                    // "unsigned" but none after the enumeration values, the comment or the note;
                    // e.g. an auto-increment column with full type name int and comment id gives
                    // "int <keyword> id".
                    DatabaseDialect dialect = column.getTable().getSchema().project.getDbType();
                    StringBuilder details = new StringBuilder();
                    if (column.getType() != null) details.append(column.getFullTypeName()).append(' ');
                    if (column.isAutoIncrement()) details.append(dialect.columnDdl().getAutoIncrementKeyword()).append(" ");
                    // The text "unsigned" is appended whenever isUnsigned is true.
                    if (column.isUnsigned()) details.append("unsigned ");
                    if (column.getEnumValues() != null) details.append("enumeration ").append(column.getEnumValues());
                    if (column.getComment() != null) details.append(column.getComment());
                    if (column.getNote() != null) details.append(column.getNote());
                    return details.toString();
                case 4:
                    return column.getDescription();
            }
        }
        return null;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Only the Visible column can be edited, and only when there is a list to record into and
        // the column is not one that isSelectableColumn rejects.
        if (columnIndex != 0 || selectedColumns == null) return false;
        Column column = (Column) model.getChildAt(rowIndex);
        return isSelectableColumn(column);
    }

    // columns carrying any of these flags cannot be hidden
    private boolean isSelectableColumn(Column column){
        return !column.hasFlag((short) 1) && !column.hasFlag((short) 64) && !column.hasFlag((short) 128);
    }

    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        Column column = (Column) model.getChildAt(rowIndex);
        // The value is turned into text and parsed, so Boolean.TRUE or the string "true" in any
        // letter case removes the column from the hidden list, while anything else, including
        // null, adds it. This runs only for cells isCellEditable allowed, which keeps it from
        // reaching a null list.
        if (Boolean.valueOf(String.valueOf(value))) selectedColumns.remove(column);
        else selectedColumns.add(column);
    }

    public boolean isNameAvailable(String selectedName) {
        // Only the hidden columns are scanned: a name is unavailable when some hidden column
        // already shows it as its display name, and each entry is cast to the diagram model's
        // Column type.
        for (Object column : selectedColumns) {
            if (selectedName.equals(((com.alravia.dbs.diagram.model.Column) column).getDisplayName())) return false;
        }
        return true;
    }

    public Class getColumnClass(int columnIndex) {
        switch (columnIndex) {
            case 0:
                return Boolean.class;
            case 1:
                return ImageIcon.class;
            default:
                return String.class;
        }
    }

    /**
     * Whether the Visible box of the column with this name is ticked; a name the table does not
     * have counts as visible.
     */
    public boolean isVisible(String name) {
        Object column = model.getByName(name);
        return selectedColumns == null || column == null || !selectedColumns.contains(column);
    }

    public void clearSelection() {
        if (selectedColumns == null) return;
        selectedColumns.clear();
        fireTableDataChanged();
    }

    /**
     * Hides every column that may be hidden. Columns already in the list are not added again.
     */
    public void selectAllColumns() {
        if (selectedColumns == null) return;
        // The model is iterated directly as Column elements, so every child must be a Column.
        for (Column column : (Iterable<Column>) model) {
            if(isSelectableColumn(column) && !selectedColumns.contains(column)) selectedColumns.add(column);
        }
        fireTableDataChanged();
    }


}
