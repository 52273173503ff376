/*
 * Table model for a two-column type-mapping grid owned by ChangeRdbmsDialog. Rows follow
 * dialog.sourceTypes, column 0 shows each source type, and column 1 shows and edits its mapped
 * target type in dialog.typeMapping. Every edit also removes that source type from
 * dialog.unmappedTypes.
 */
package com.alravia.dbs.dialogs;

import com.alravia.dbs.layout.model.DataType;

import javax.swing.table.AbstractTableModel;

class ChangeRdbmsTableModel extends AbstractTableModel {
    final ChangeRdbmsDialog dialog;

    ChangeRdbmsTableModel(ChangeRdbmsDialog dialog) {
        this.dialog = dialog;
    }

    public String getColumnName(int c) {
        return c == 0 ? dialog.project.getDbType().toString() : dialog.targetRdbms.toString() + " ( editable )";
    }

    public int getRowCount() {
        // The row count comes from typeMapping while rows are read by index from sourceTypes, so
        // sourceTypes needs at least as many entries as typeMapping.
        return dialog.typeMapping.size();
    }

    public int getColumnCount() {
        return 2;
    }

    public Object getValueAt(int r, int c) {
        DataType srcType = dialog.sourceTypes.get(r);
        switch (c) {
            case 0: {
                return srcType;
            }
            case 1: {
                return dialog.typeMapping.get(srcType);
            }
        }
        return null;
    }

    public boolean isCellEditable(int r, int c) {
        return c == 1;
    }

    /**
     * The value must be a DataType, or the cast throws ClassCastException. Only column 1 is
     * editable, so c is not checked here.
     */
    public void setValueAt(Object value, int r, int c) {
        dialog.typeMapping.put(dialog.sourceTypes.get(r), (DataType) value);
        dialog.unmappedTypes.remove(dialog.sourceTypes.get(r));
    }

    public Class getColumnClass(int c) {
        return String.class;
    }
}
