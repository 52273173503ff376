/*
 * Non-modal dialog that lists every column of the browsed table, each with a visibility checkbox
 * and a summary of its filter and order. The table reads through a quick-filter field that wraps
 * the model, so view rows are mapped back to model rows before use. Clicking a name cell opens a
 * BrowseFilterPopup for that column, and any popup opened earlier is closed first. Show all and
 * Hide all toggle columns of the window's data table through the JIDE column chooser. OK disposes
 * the dialog and reloads the window only when reloadOnOk is set.
 */
package com.alravia.dbs.browse.ui.filter;

import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.StandardDialog;
import com.jidesoft.grid.CellStyleTable;
import com.jidesoft.grid.QuickTableFilterField;
import com.jidesoft.grid.TableColumnChooser;
import com.jidesoft.grid.TableModelWrapperUtils;
import com.jidesoft.plaf.UIDefaultsLookup;
import com.jidesoft.popup.JidePopup;
import com.alravia.dbs.browse.ui.BrowseWindow;
import com.alravia.dbs.layout.model.Column;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.jdesktop.application.Action;

public class BrowseVisibleColumnsDialog extends StandardDialog
{
    final BrowseWindow window;
    /**
     * Checked by the OK action to decide whether the window is reloaded when the dialog closes.
     */
    boolean reloadOnOk=false;
    final CellStyleTable columnTable =new CellStyleTable();
    private final JLabel label=new JLabel("(*) The given ordering fits no index. Data display could fail or could be slow.");

    private final QuickTableFilterField filterField;

    /**
     * Holds at most one popup, so a later click can close the earlier one before opening another.
     */
    JidePopup openPopup;
    private final BrowseVisibleColumnsTableModel model;

    public BrowseVisibleColumnsDialog(BrowseWindow window, Component c) {
        // The workspace frame owns the dialog, and the false flag makes it non-modal, so the data
        // window stays usable while it is open.
        super(window.workspace.getFrame(), "Visible columns", false);
        this.window=window;
        model=new BrowseVisibleColumnsTableModel(this);
        // The model and the filter field are assigned before pack() and setVisible, because the
        // content panel binds the table to the filter field's display model.
        filterField=new QuickTableFilterField(model);
        pack();
        setLocationRelativeTo(c);
        this.setVisible(true);
    }

    /**
     * Returning null leaves the dialog without a banner area.
     */
    public JComponent createBannerPanel() {
        return null;
    }

    public JComponent createContentPanel() {
        label.setForeground(Color.RED);
        // The store is refreshed before the table is bound, so the row count and the cell
        // summaries reflect its current contents.
        model.dialog.window.filterStore.refresh();
        columnTable.setModel(filterField.getDisplayTableModel());
        // Equal preferred, minimum and maximum widths of 40 pin the checkbox column to a fixed
        // width.
        columnTable.getColumnModel().getColumn(0).setPreferredWidth(40);
        columnTable.getColumnModel().getColumn(0).setMinWidth(40);
        columnTable.getColumnModel().getColumn(0).setMaxWidth(40);
        columnTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Any click, on either column, first closes a popup that is still open.
                if ( openPopup!=null ){
                    openPopup.hidePopup();
                    openPopup=null;
                }
                int r = columnTable.rowAtPoint(e.getPoint());
                int c = columnTable.columnAtPoint(e.getPoint());
                // Only the name column opens a popup. rowAtPoint returns -1 for clicks below the
                // last row, and such clicks are ignored.
                if (c == 1 && r>-1 ){
                    // The view row is mapped through the quick filter field to the row of the
                    // underlying model, which indexes the entity's column list.
                    int actualRow = TableModelWrapperUtils.getActualRowAt(columnTable.getModel(), r);
                    openPopup= new BrowseFilterPopup( window, (Column) model.dialog.window.filterStore.table.getColumns().get(actualRow), columnTable);
                }
            }
        });


        JScrollPane tableScrollPane=new JScrollPane(columnTable);
        // The width is 350 pixels, the same as the height.
        tableScrollPane.getViewport().setPreferredSize(new Dimension(300+50, 350));
        JPanel content = new JPanel( new BorderLayout());
        content.add(filterField,BorderLayout.NORTH);
        content.add(tableScrollPane, BorderLayout.CENTER);
        return content;
    }

    public ButtonPanel createButtonPanel() {
        ButtonPanel buttonPanel = new ButtonPanel();
        final JButton okButton = new JButton();
        final JButton showAll = new JButton();
        final JButton hideAll = new JButton();
        buttonPanel.addButton(okButton, ButtonPanel.AFFIRMATIVE_BUTTON);
        buttonPanel.addButton(showAll, ButtonPanel.HELP_BUTTON);
        buttonPanel.addButton(hideAll, ButtonPanel.HELP_BUTTON);
        // The label comes from the look-and-feel defaults, so it matches the OK text of other
        // option panes.
        okButton.setAction(new AbstractAction(UIDefaultsLookup.getString("OptionPane.okButtonText")) {
            public void actionPerformed(ActionEvent e) {
                if ( reloadOnOk ) {
                    window.reload(true);
                }
                BrowseVisibleColumnsDialog.this.dispose();
            }
        });
        showAll.setAction(getAction("showAll"));
        hideAll.setAction(getAction("hideAll"));
        // Enter in the dialog triggers OK.
        getRootPane().setDefaultButton(okButton);
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        buttonPanel.setSizeConstraint(ButtonPanel.NO_LESS_THAN);
        return buttonPanel;
    }

    public javax.swing.Action getAction(String actionName) {
        return window.workspace.getContext().getActionMap(this).get(actionName);
    }

    /**
     * Each model row index is passed through the data table's model wrappers and then used as a
     * data table column index. Hidden columns are shown at that same index, and
     * fireTableDataChanged repaints every checkbox.
     */
    @Action()
    public void showAll(){
        for (int row = 0; row < model.getRowCount(); row++) {
            int col= TableModelWrapperUtils.getActualColumnAt(model.dialog.window.dataTable.getModel(), row);
            if ( !TableColumnChooser.isVisibleColumn(model.dialog.window.dataTable, col) ){
                TableColumnChooser.showColumn(model.dialog.window.dataTable, col, col);
            }
        }
        model.fireTableDataChanged();
    }

    /**
     * Mirror of showAll: every visible data column found by the same mapping is hidden, then the
     * checkboxes are repainted.
     */
    @Action()
    public void hideAll(){
        for (int row = 0; row < model.getRowCount(); row++) {
            int col = TableModelWrapperUtils.getActualColumnAt(model.dialog.window.dataTable.getModel(), row);
            if (TableColumnChooser.isVisibleColumn(model.dialog.window.dataTable, col)) {
                TableColumnChooser.hideColumn(model.dialog.window.dataTable, col);
            }
        }
        model.fireTableDataChanged();
    }
}
