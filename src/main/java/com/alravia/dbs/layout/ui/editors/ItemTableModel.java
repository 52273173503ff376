/*
 * Backs a read-only Swing table that lists a cell's children with an icon, the name, a third
 * column whose header the caller supplies, and the description. getValueAt picks the third
 * column's text by testing the child's type: column details, an index's column list, a foreign
 * key's target table or a constraint's name. isCellEditable always returns false and setValueAt
 * does nothing, so the table only displays.
 */
package com.alravia.dbs.layout.ui.editors;

import com.alravia.dbs.diagram.model.Cell;
import com.alravia.dbs.diagram.model.Diagram;
import com.alravia.dbs.layout.model.Column;
import com.alravia.dbs.layout.model.Constraint;
import com.alravia.dbs.layout.model.ForeignKey;
import com.alravia.dbs.layout.model.Index;
import com.alravia.dbs.rdbms.DatabaseDialect;

import javax.swing.ImageIcon;
import javax.swing.table.AbstractTableModel;

public class ItemTableModel extends AbstractTableModel {

    private final Cell model;
    private final String[] columnNames;

    public ItemTableModel(Cell model, String header) {
        this.model = model;
        columnNames = new String[]{"", "Name", header, "Description"};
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
        // Every child is cast to Diagram, so a child of any other type fails here, and a null
        // child gives null in all columns.
        Diagram childAt = (Diagram) model.getChildAt(rowIndex);
        if (childAt != null) {
            switch (columnIndex) {
                case 0:
                    return childAt.getIcon();
                case 1:
                    return childAt.getDisplayName();
                case 2:
                    // Column details are built the same way as in ColumnTableModel, including
                    // "unsigned" for unsigned columns.
                    if (childAt instanceof Column) {
                        Column column = (Column) childAt;
                        DatabaseDialect dialect = column.getTable().getSchema().project.getDbType();
                        StringBuilder details = new StringBuilder();
                        if (column.getType() != null) details.append(column.getFullTypeName()).append(' ');
                        if (column.isAutoIncrement()) details.append(dialect.columnDdl().getAutoIncrementKeyword()).append(" ");
                        if (column.isUnsigned()) details.append("unsigned ");
                        if (column.getEnumValues() != null) details.append("enumeration ").append(column.getEnumValues());
                        if (column.getComment() != null) details.append(column.getComment());
                        if (column.getNote() != null) details.append(column.getNote());
                        return details.toString();
                    }if (childAt instanceof Index) {
                        Index index = (Index) childAt;
                        StringBuilder details = new StringBuilder();
                        boolean isFirst = true;
                        for (Column c : index.getColumns()) {
                            if (!isFirst) details.append(", ");
                            details.append(c);
                            isFirst = false;
                        }
                        return details.toString();
                    } if (childAt instanceof ForeignKey) {
                        // A foreign key shows the name of the table it points to.
                        return ((ForeignKey) childAt).getTargetTable().getName();
                    } if (childAt instanceof Constraint) {
                        return ((Constraint) childAt).getName();
                    }
                    // A child of none of these types falls through to the final return and shows
                    // null.
                    break;
                case 3:
                    return childAt.getDescription();
            }
        }
        return null;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }

    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {

    }

    public Class getColumnClass(int columnIndex) {
        return columnIndex == 0 ? ImageIcon.class : String.class;
    }

}
