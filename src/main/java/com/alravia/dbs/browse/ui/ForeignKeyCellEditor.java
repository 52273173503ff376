/*
 * Combo-box cell editor for foreign key cells. Each time editing starts, it reloads the lookup
 * rows into a static model that all instances share.
 */
package com.alravia.dbs.browse.ui;

import com.jidesoft.combobox.TableExComboBox;
import com.jidesoft.grid.TableComboBoxCellEditor;
import com.alravia.dbs.data.result.ResultTableModel;
import com.alravia.dbs.layout.model.Column;
import com.alravia.dbs.rdbms.connect.config.ConnectionSession;

import java.awt.Component;

import javax.swing.JTable;

/**
 * The cell editor used for editing foreign keys. It shows a combo box with lookup entries.
 */
public class ForeignKeyCellEditor extends TableComboBoxCellEditor{


    private static final ResultTableModel lookupModel = new ResultTableModel();

    public ForeignKeyCellEditor(){
        super( lookupModel );
    }

    @Override
    protected TableExComboBox createTableComboBox( ){
        final TableExComboBox tableCbx =  super.createTableComboBox();
        tableCbx.setEditable(true);
        return tableCbx;
    }

    @Override
    public Component getTableCellEditorComponent( JTable table, Object value, boolean isSelected, int row, int column ) {

        BrowseWindow browseWindow = null;
        Component component = table;
        while( component.getParent() !=null && browseWindow ==null ){
            component =  component.getParent();
            if ( component instanceof BrowseWindow) {
                browseWindow = (BrowseWindow)component;
            }
        }

        if ( browseWindow !=null ) {
            // The lookup is filled only when the window has column info for this cell and the
            // editor gets a connection. Otherwise the shared model keeps whatever rows it held
            // before.
            Column fkColumn = browseWindow.filterStore.model.getColumnInfo( row, column );
            if ( fkColumn != null) {
                ConnectionSession databaseConnection = browseWindow.getEditor().connect( "Browse Fk Cell Editor" );
                if ( databaseConnection !=null ) {
                    browseWindow.loadLookup( databaseConnection, fkColumn, lookupModel );
                    // The connection is released right after the lookup is loaded into
                    // lookupModel, before the combo component is built.
                    databaseConnection.release();
                }
            }
        }
        return super.getTableCellEditorComponent( table, value, isSelected, row, column );
    }
}
