/*
 * A JIDE popup owned by a browse window that lists the window table's columns in a headerless,
 * single-purpose JTable. The table is driven by ColumnChooserTableModel and drawn by
 * ColumnChooserCellRenderer, and both read the package-visible columns list and window fields.
 * Below the table are All and None buttons and an OK button that hides the popup. The constructor
 * builds the whole content and shows the popup at once, so creating an instance is enough to
 * display it.
 */
package com.alravia.dbs.browse.ui;

import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.plaf.UIDefaultsLookup;
import com.jidesoft.popup.JidePopup;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class ColumnChooserPopup extends JidePopup {
    final ArrayList columns = new ArrayList();
    final ColumnChooserTableModel tableModel;
    final JTable table = new JTable();
    final BrowseWindow window;
    private final JButton allButton;
    private final JButton noneButton;

    public ColumnChooserPopup( BrowseWindow window ) {
        this.window = window;
        allButton = new JButton(new SelectAllAction(this, "All"));
        noneButton = new JButton(new SelectNoneAction(this, "None"));
        // The model must be installed before createTablePanel runs, because that method configures
        // column index 1. This requires the model to report at least two columns.
        table.setModel( tableModel = new ColumnChooserTableModel( this ) );
        table.setTableHeader( null );
        table.setShowVerticalLines( false );
        table.addMouseListener( new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent mouseEvent) {
                // Any press while a row is selected refreshes every row, not just the clicked one.
                if ( table.getSelectedRow()>-1 ) {
                    tableModel.fireTableDataChanged();
                }
            }
        });
        getContentPane().setLayout( new BorderLayout() );
        getContentPane().add( createTablePanel(), BorderLayout.CENTER );
        getContentPane().add( createButtonPanel(), BorderLayout.SOUTH);
        setOwner(window );
        setAttachable(false);
        setResizable(true);
        setMovable(true);
        showPopup();
    }


    public JComponent createTablePanel() {
        // Appends to the list without clearing it, so a second call would duplicate every column.
        this.columns.addAll( this.window.filterStore.table.getColumns() );
        table.setRowHeight( 16 );
        table.getColumnModel().getColumn(1).setPreferredWidth(240);
        table.getColumnModel().getColumn(1).setCellRenderer( new ColumnChooserCellRenderer( this ) );
        JScrollPane scrollPane = new JScrollPane( table );
        // Fixed width of 270, with height capped at 300. For example, 25 rows of 16 pixels want
        // 400 and get 300, while 10 rows get 160.
        scrollPane.setPreferredSize( new Dimension(270, Math.min(300,table.getPreferredSize().height) ) );
        JPanel panel = new JPanel(new BorderLayout(10, 10));
        panel.add( scrollPane, BorderLayout.CENTER );
        return panel;
    }

    public ButtonPanel createButtonPanel() {
        ButtonPanel p = new ButtonPanel();
        JButton closeButton = new JButton();

        // All and None share the help slot, which keeps them grouped apart from OK.
        p.addButton( allButton, ButtonPanel.HELP_BUTTON );
        p.addButton(noneButton, ButtonPanel.HELP_BUTTON);
        p.addButton( closeButton, ButtonPanel.AFFIRMATIVE_BUTTON );

        closeButton.setAction(new AbstractAction(UIDefaultsLookup.getString("OptionPane.okButtonText")) {
            public void actionPerformed(ActionEvent e) {
                hidePopup();
            }
        });

        // Pressing Enter in the popup triggers OK and hides it.
        getRootPane().setDefaultButton(closeButton);

        p.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

        p.setSizeConstraint(ButtonPanel.NO_LESS_THAN);

        return p;
    }

}
