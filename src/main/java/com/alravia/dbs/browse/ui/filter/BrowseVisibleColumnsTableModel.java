/*
 * Table model behind the visible-columns dialog. It has one row per column of the store's table, a
 * checkbox column for visibility in the window's data table and a read-only name column. Reads and
 * writes go straight to the data table through the JIDE column chooser and to the filter store, so
 * the model keeps no row state of its own. As a style model it draws each name cell as HTML
 * holding the column's display name, its filter with dates formatted, a filter icon and its sort
 * order.
 */
package com.alravia.dbs.browse.ui.filter;

import com.jidesoft.converter.ConverterContext;
import com.jidesoft.grid.BooleanCheckBoxCellEditor;
import com.jidesoft.grid.CellStyle;
import com.jidesoft.grid.ContextSensitiveTableModel;
import com.jidesoft.grid.EditorContext;
import com.jidesoft.grid.StyleModel;
import com.jidesoft.grid.TableColumnChooser;
import com.jidesoft.grid.TableModelWrapperUtils;
import com.alravia.dbs.diagram.util.swing.SwingUtils;
import com.alravia.dbs.layout.model.Column;

import javax.swing.table.AbstractTableModel;

public class BrowseVisibleColumnsTableModel extends AbstractTableModel implements ContextSensitiveTableModel, StyleModel {

    private final String [] columnNames= new String []{ "Visible", "Column Name" };
    /**
     * One CellStyle is shared by all name cells. getCellStyleAt overwrites its icon and text on
     * every call, so a returned style is valid only until the next call.
     */
    final CellStyle cellStyle=new CellStyle();
    final BrowseVisibleColumnsDialog dialog;

    public BrowseVisibleColumnsTableModel(BrowseVisibleColumnsDialog dialog){
        super();
        this.dialog=dialog;
    }

    public Class getColumnClass(int columnIndex) {
        return ( columnIndex==0 ) ? Boolean.class : String.class;
    }

    public String getColumnName(int column) {
        return columnNames[column];
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public int getRowCount() {
        // The row count follows the store's table, so rows added there appear after the next
        // data-changed event.
        return dialog.window.filterStore.table.getColumns().size();
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        Column column= (Column) dialog.window.filterStore.table.getColumns().get(rowIndex);
        switch ( columnIndex ){
            case 0:
                // Here rowIndex is used directly as the data table's column index when visibility
                // is looked up.
                return TableColumnChooser.isVisibleColumn(dialog.window.dataTable, rowIndex);
            case 1:
                // Returns the Column object itself. The text the user sees comes from
                // getCellStyleAt.
                return column;
        }
        return null;
    }

    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Only the checkbox column is editable.
        return columnIndex!=1;
    }

    /**
     * aValue is ignored: an edit toggles the current visibility. For example, a column that is
     * visible becomes hidden whatever value the checkbox editor sends.
     */
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        switch ( columnIndex ){
            case 0 :
                int actualCol= TableModelWrapperUtils.getActualColumnAt(dialog.window.dataTable.getModel(), rowIndex);
                if ( TableColumnChooser.isVisibleColumn(dialog.window.dataTable, actualCol) ){
                    TableColumnChooser.hideColumn(dialog.window.dataTable, actualCol);
                }else{
                    TableColumnChooser.showColumn(dialog.window.dataTable, actualCol, actualCol);
                }
                break;
        }
    }

    public CellStyle getCellStyleAt(int row, int col) {
        if (col==1){
            cellStyle.setIcon(null);
            cellStyle.setText(null);
            Column column= (Column) dialog.window.filterStore.table.getColumns().get(row);
            StringBuilder sb=new StringBuilder();
            sb.append("<html>").append(column.getDisplayName()).append( " ");
            // A null filter means no filter is set. The name is then followed by the gray search
            // icon and no filter text.
            String template= dialog.window.filterStore.getFilter(column);
            if ( template!=null){
                sb.append(FilterTemplate.formatDates(template)).append(" ");
                sb.append(SwingUtils.imageTag("find_small.png"));
            } else {
                sb.append(SwingUtils.imageTag("find_small_gray.png"));
            }
            // Order 1 appends "order asc", -1 appends "order desc", and 0 appends nothing.
            if ( dialog.window.filterStore.getOrder(column) ==1 ){
                sb.append("order asc");
            }
            if ( dialog.window.filterStore.getOrder(column) ==-1 ){
                sb.append("order desc");
            }
            cellStyle.setIcon(column.getIcon());
            cellStyle.setText(sb.toString());
            return cellStyle;
        }
        return null;
    }

    public boolean isCellStyleOn() {
        return true;
    }

    public ConverterContext getConverterContextAt(int rowIndex, int columnIndex) {
        return null;
    }

    public EditorContext getEditorContextAt(int rowIndex, int columnIndex) {
        // Column 0 gets the checkbox editor context, and other cells get no context.
        return columnIndex==0 ? BooleanCheckBoxCellEditor.CONTEXT : null;
    }

    public Class getCellClassAt(int rowIndex, int columnIndex) {
        return columnIndex==0 ? Boolean.class : String.class;
    }
}
