package com.alravia.dbs.browse.ui;

import com.jidesoft.grid.CellStyleTable;
import com.jidesoft.swing.JideButton;
import com.alravia.dbs.browse.loader.BrowseTableModel;
import com.alravia.dbs.browse.loader.ColumnValueModel;
import com.alravia.dbs.browse.loader.FilterStore;
import com.alravia.dbs.browse.loader.LoadState;
import com.alravia.dbs.browse.ui.filter.BrowseFilterPopup;
import com.alravia.dbs.browse.ui.filter.BrowseVisibleColumnsDialog;
import com.alravia.dbs.data.result.ResultTableModel;
import com.alravia.dbs.deadlock.Logger;
import com.alravia.dbs.diagram.model.Diagram;
import com.alravia.dbs.diagram.util.common.MouseUtils;
import com.alravia.dbs.diagram.util.common.TextUtils;
import com.alravia.dbs.layout.model.Column;
import com.alravia.dbs.layout.model.ForeignKey;
import com.alravia.dbs.layout.model.Index;
import com.alravia.dbs.layout.ui.editors.ColumnDisplayDialog;
import com.alravia.dbs.preferences.AppConfig;
import com.alravia.dbs.project.ui.frame.Workspace;
import com.alravia.dbs.rdbms.DatabaseDialect;
import com.alravia.dbs.rdbms.connect.config.ConnectionSession;
import com.alravia.dbs.rdbms.connect.config.SqlQuery;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyVetoException;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.jdesktop.application.Task;

/**
 * Window of one browsed table on the browse desktop. It shows the rows of its FilterStore,
 * opens the tables related by a foreign key as child windows that follow its current row, and
 * inserts, edits and deletes records; the statements take the values as parameters and a
 * database error is shown while the rows stay as they were.
 */
public class BrowseWindow extends BrowseFrame {

    public final BrowseEditor editor;
    public final Workspace workspace;
    public final FilterStore filterStore;
    private final BrowseWindow parentWindow;
    private final List childWindows = new ArrayList();
    public final JTable dataTable;
    /**
     * Component that takes the focus when the window is activated.
     */
    public final Component focusTarget;
    private final SortHeaderRenderer headerRenderer;
    private final JLabel statusLabel = new JLabel();
    private final JPanel insertPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
    private boolean preferencesLoaded = false;

    public BrowseWindow(BrowseEditor editor, FilterStore filterStore) {
        this(editor, filterStore, null);
    }

    private BrowseWindow(BrowseEditor editor, FilterStore filterStore, BrowseWindow parentWindow) {
        this.editor = editor;
        this.workspace = editor.getWorkspace();
        this.filterStore = filterStore;
        this.parentWindow = parentWindow;
        final BrowseTableModel model = filterStore.model;
        setTitle(filterStore.table.getDisplayName());
        titleLabel.setToolTipText(filterStore.foreignKey != null ? filterStore.table.getDisplayName() + " by " + filterStore.foreignKey.getDisplayName() : filterStore.table.getDisplayName());

        dataTable = new CellStyleTable(model) {
            /**
             * Edits of a loaded record are written to the database at once; only the new record
             * of an insert is kept in the model until it is saved.
             */
            @Override
            public void setValueAt(Object value, int row, int column) {
                if (BrowseEditor.showTextLabel.equals(value)) {
                    detailText();
                } else if (BrowseEditor.showImageLabel.equals(value)) {
                    detailImage();
                } else if (BrowseEditor.showExternalLabel.equals(value)) {
                    detailExternal();
                } else if (BrowseEditor.separatorLabel.equals(value)) {
                    return;
                } else if (filterStore.model.getState() == LoadState.insert) {
                    super.setValueAt(value, row, column);
                } else {
                    updateValue(convertRowIndexToModel(row), convertColumnIndexToModel(column), value);
                }
            }
        };
        focusTarget = dataTable;
        dataTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        dataTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        dataTable.setGridColor(BrowseSettings.tableGridColor.getColor());
        dataTable.setBackground(BrowseSettings.tableDataBackground.getColor());
        headerRenderer = new SortHeaderRenderer(this);
        dataTable.getTableHeader().setDefaultRenderer(headerRenderer);
        dataTable.getTableHeader().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                int viewColumn = dataTable.columnAtPoint(e.getPoint());
                if (viewColumn > -1 && !model.isTransposed()) {
                    Column column = model.getColumnInfo(0, dataTable.convertColumnIndexToModel(viewColumn));
                    if (column != null) {
                        headerRenderer.setSortColumn(viewColumn);
                        new BrowseFilterPopup(BrowseWindow.this, column, dataTable.getTableHeader());
                    }
                }
            }
        });
        dataTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                if (MouseUtils.isRightButton(e)) {
                    int row = dataTable.rowAtPoint(e.getPoint());
                    int column = dataTable.columnAtPoint(e.getPoint());
                    if (row > -1 && column > -1) {
                        dataTable.changeSelection(row, column, false, false);
                    }
                    showPopup(e.getX(), e.getY());
                }
            }
        });
        // The selected row is the current record; children reload to show its related rows.
        dataTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                if (e.getValueIsAdjusting() || model.isTransposed() || model.getState() != LoadState.loaded) {
                    return;
                }
                int row = dataTable.getSelectedRow();
                if (row > -1 && dataTable.convertRowIndexToModel(row) != model.getCurrentRow()) {
                    model.setCurrentRow(dataTable.convertRowIndexToModel(row));
                    model.refresh(false);
                    updateStatus();
                }
            }
        });
        // A table planned to load asks the scheduler once its parent has rows to relate to.
        model.addTableModelListener(new TableModelListener() {
            @Override
            public void tableChanged(TableModelEvent e) {
                if (model.getState() == LoadState.plannedToLoad
                        && (filterStore.parent == null || filterStore.parent.model.getState() == LoadState.loaded)) {
                    BrowseWindow.this.editor.refresher.load(model, true);
                }
                if (model.getState() == LoadState.loaded && !preferencesLoaded && model.getColumnCount() > 0) {
                    preferencesLoaded = BrowseTablePreferences.loadTablePreferences(BrowseWindow.this);
                }
                updateStatus();
            }
        });
        model.setTransposed(filterStore.isOneRecordView());

        JScrollPane scrollPane = new JScrollPane(dataTable);
        scrollPane.getViewport().setBackground(BrowseSettings.frameBackground.getColor());
        scrollPane.setViewportBorder(null);
        scrollPane.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 1, AppConfig.borderColor.getColor()));
        getContentPane().add(scrollPane, BorderLayout.CENTER);

        insertPanel.setOpaque(false);
        insertPanel.add(new JideButton(new AbstractAction("Save") {
            @Override
            public void actionPerformed(ActionEvent e) {
                saveInsert();
            }
        }));
        insertPanel.add(new JideButton(new AbstractAction("Cancel") {
            @Override
            public void actionPerformed(ActionEvent e) {
                reload(true);
            }
        }));
        insertPanel.setVisible(false);
        JPanel statusPanel = new JPanel(new BorderLayout());
        statusPanel.setOpaque(false);
        statusPanel.add(insertPanel, BorderLayout.WEST);
        statusPanel.add(statusLabel, BorderLayout.CENTER);
        bottomBar.add(statusPanel, BorderLayout.CENTER);

        addInternalFrameListener(new InternalFrameAdapter() {
            @Override
            public void internalFrameActivated(InternalFrameEvent e) {
                BrowseWindow.this.editor.setActiveWindow(BrowseWindow.this);
            }

            @Override
            public void internalFrameClosed(InternalFrameEvent e) {
                closeWindow();
            }
        });
        // The store keeps the bounds, so a saved browse opens its windows where they were.
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentMoved(ComponentEvent e) {
                filterStore.x = getX();
                filterStore.y = getY();
            }

            @Override
            public void componentResized(ComponentEvent e) {
                filterStore.width = getWidth();
                filterStore.height = getHeight();
            }
        });
        updateUI();
        updateStatus();
    }

    @Override
    public BrowseEditor getEditor() {
        return editor;
    }

    @Override
    public List getChildFrames() {
        return childWindows;
    }

    /**
     * Opens a window for a table joined to this one; it is placed on the desktop but kept in this
     * window's children rather than among the editor's root windows.
     */
    public BrowseWindow createChildWindow(FilterStore model) {
        BrowseWindow window = new BrowseWindow(editor, model, this);
        childWindows.add(window);
        editor.placeWindow(window);
        return window;
    }

    public void reload() {
        reload(true);
    }

    /**
     * Asks the scheduler to load this table; with refresh set the child tables reload after it.
     */
    public void reload(boolean refresh) {
        insertPanel.setVisible(false);
        editor.refresher.load(filterStore.model, refresh);
    }

    /**
     * Plans this table and its children to load again.
     */
    public void refreshData() {
        setTitle(filterStore.table.getDisplayName());
        filterStore.model.refresh(true);
    }

    public void setActive(boolean active) {
        if (active) {
            editor.activateWindow(this);
        } else {
            try {
                setSelected(false);
            } catch (PropertyVetoException ignore) {
            }
        }
    }

    private void updateStatus() {
        String status = filterStore.model.getStatusText();
        statusLabel.setText(status != null ? status : "New record");
        headerRenderer.setSortColumn(-1);
        dataTable.getTableHeader().repaint();
    }

    private void showPopup(int x, int y) {
        JPopupMenu menu = new JPopupMenu();
        menu.add(editor.getAction("reload"));
        menu.add(editor.getAction("join"));
        menu.add(editor.getAction("oneRecordView"));
        menu.addSeparator();
        menu.add(editor.getAction("insertRecord"));
        menu.add(editor.getAction("deleteRecord"));
        menu.addSeparator();
        menu.add(editor.getAction("detailText"));
        menu.add(editor.getAction("detailImage"));
        menu.add(editor.getAction("detailExternal"));
        menu.addSeparator();
        menu.add(new JMenuItem(new AbstractAction("Visible columns...") {
            @Override
            public void actionPerformed(ActionEvent e) {
                new BrowseVisibleColumnsDialog(BrowseWindow.this, dataTable);
            }
        }));
        menu.show(dataTable, x, y);
    }

    /**
     * Lists the foreign keys of the table, both those it holds and those referring to it, and
     * opens the chosen one's table as a child window.
     */
    public void join() {
        JPopupMenu menu = new JPopupMenu();
        List keys = new ArrayList();
        keys.addAll(filterStore.table.getOutgoingRelations());
        keys.addAll(filterStore.table.getIncomingRelations());
        for (Object o : keys) {
            if (!(o instanceof ForeignKey)) {
                continue;
            }
            final ForeignKey key = (ForeignKey) o;
            boolean refers = key.getSourceTable() == filterStore.table;
            String label = (refers ? "Referred " + key.getTargetTable() : "Referring " + key.getSourceTable()) + " by " + key.getDisplayName();
            menu.add(new JMenuItem(new AbstractAction(label, refers ? ForeignKey.fkIcon : ForeignKey.fkRefIcon) {
                @Override
                public void actionPerformed(ActionEvent e) {
                    BrowseWindow child = createChildWindow(filterStore.toFilter(key));
                    child.reload(true);
                    editor.activateWindow(child);
                }
            }));
        }
        if (keys.isEmpty()) {
            menu.add(new JMenuItem("The table has no foreign keys"));
        }
        menu.show(titleBar, 0, titleBar.getHeight());
    }

    /**
     * Switches between the rows view and the one-record view of the current row.
     */
    public void switchDisplay() {
        filterStore.setOneRecordView(!filterStore.isOneRecordView());
        filterStore.model.setTransposed(filterStore.isOneRecordView());
        editor.setActiveWindow(this);
    }

    /**
     * Shows an empty record, prefilled with the parent's key values, to be saved with Save.
     */
    public void insertRecord() {
        if (!filterStore.isEditable()) {
            JOptionPane.showMessageDialog(this, "Records can be inserted only in a table with a primary or unique key.");
            return;
        }
        filterStore.model.setState(LoadState.insert);
        insertPanel.setVisible(true);
        updateStatus();
    }

    /**
     * Inserts the new record with the values that were filled in; columns left empty take their
     * default.
     */
    void saveInsert() {
        final BrowseTableModel model = filterStore.model;
        if (model.getState() != LoadState.insert) {
            return;
        }
        DatabaseDialect dialect = getDialect();
        StringBuilder names = new StringBuilder();
        StringBuilder markers = new StringBuilder();
        List values = new ArrayList();
        List columns = filterStore.table.getColumns();
        for (int i = 0; i < columns.size(); i++) {
            Object value = model.getRawValueAt(0, i);
            if (value == null) {
                continue;
            }
            names.append(names.length() > 0 ? ", " : "").append(dialect.quote((Diagram) columns.get(i)));
            markers.append(markers.length() > 0 ? ", ?" : "?");
            values.add(value);
        }
        if (values.isEmpty()) {
            JOptionPane.showMessageDialog(this, "Please fill in the record before saving it.");
            return;
        }
        SqlQuery query = new SqlQuery("INSERT INTO " + dialect.quote(filterStore.table) + " ( " + names + " ) VALUES ( " + markers + " )");
        query.addValues(values);
        runUpdate(query);
    }

    /**
     * Deletes the current record, found by its primary or unique key, after a confirmation.
     */
    public void deleteRecord() {
        final BrowseTableModel model = filterStore.model;
        if (!filterStore.isEditable() || !model.hasRows() || model.getState() != LoadState.loaded) {
            return;
        }
        if (JOptionPane.showConfirmDialog(this, "Delete the current record of " + filterStore.table.getDisplayName() + " ?", "Delete record", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
            return;
        }
        DatabaseDialect dialect = getDialect();
        SqlQuery query = new SqlQuery();
        String where = keyCondition(dialect, model.getCurrentRow(), query);
        query.setSql("DELETE FROM " + dialect.quote(filterStore.table) + where);
        runUpdate(query);
    }

    /**
     * Writes an edited cell of a loaded record. In the one-record view the row stands for the
     * column and the record is the current row.
     */
    void updateValue(int row, int column, Object value) {
        final BrowseTableModel model = filterStore.model;
        if (!model.isCellEditable(row, column)) {
            return;
        }
        int recordRow = model.isTransposed() ? model.getCurrentRow() : row;
        Column target = model.getColumnInfo(row, model.isTransposed() ? 1 : column);
        if (target == null) {
            return;
        }
        DatabaseDialect dialect = getDialect();
        SqlQuery query = new SqlQuery();
        query.getValues().add(value);
        String where = keyCondition(dialect, recordRow, query);
        query.setSql("UPDATE " + dialect.quote(filterStore.table) + " SET " + dialect.quote(target) + " = ?" + where);
        runUpdate(query);
    }

    /**
     * WHERE clause on the key columns of the given loaded row, adding their values to the query.
     */
    private String keyCondition(DatabaseDialect dialect, int row, SqlQuery query) {
        Index key = filterStore.getPrimaryKey();
        List columns = filterStore.table.getColumns();
        StringBuilder sb = new StringBuilder();
        for (Object o : key.getColumns()) {
            Column column = (Column) o;
            sb.append(sb.length() == 0 ? " WHERE " : " AND ").append(dialect.quote(column)).append(" = ?");
            query.getValues().add(filterStore.model.getRawValueAt(row, columns.indexOf(column)));
        }
        return sb.toString();
    }

    private DatabaseDialect getDialect() {
        return editor.getConnection().getDialect();
    }

    /**
     * Runs the statement on its own session in the background; on success the table reloads, on
     * failure the database's message is shown and the rows are left as they were.
     */
    private void runUpdate(final SqlQuery query) {
        final ConnectionSession connection = editor.connect("Browse Editor");
        if (connection == null) {
            return;
        }
        new Task<Integer, Void>(workspace) {
            @Override
            protected Integer doInBackground() {
                return connection.executeUpdate(query);
            }

            @Override
            protected void succeeded(Integer count) {
                Logger.logInfo("# Browse " + query.getSql() + " : " + count);
                reload(true);
            }

            @Override
            protected void failed(Throwable cause) {
                JOptionPane.showMessageDialog(BrowseWindow.this, connection.getFormatter().format(cause), "Error", JOptionPane.ERROR_MESSAGE);
                filterStore.model.fireTableDataChanged();
            }

            @Override
            protected void finished() {
                connection.release();
            }
        }.execute();
    }

    /**
     * Loads the values of the key column referred to by the given foreign key column, for the
     * lookup of the foreign key cell editor.
     */
    public void loadLookup(ConnectionSession connection, Column fkColumn, ResultTableModel lookupModel) {
        if (connection == null) {
            return;
        }
        try {
            for (Object o : filterStore.table.getOutgoingRelations()) {
                if (o instanceof ForeignKey && ((ForeignKey) o).getColumns().contains(fkColumn)) {
                    ForeignKey key = (ForeignKey) o;
                    Column referred = key.getColumn(key.getColumns().indexOf(fkColumn), false);
                    DatabaseDialect dialect = connection.getDialect();
                    lookupModel.reset();
                    connection.execute("SELECT DISTINCT " + dialect.quote(referred) + " FROM " + dialect.quote(key.getTargetTable()) + " ORDER BY 1", lookupModel);
                    lookupModel.finish();
                    return;
                }
            }
        } catch (Exception ex) {
            Logger.logErrorWithThrowable("Error loading the foreign key values", ex);
        } finally {
            connection.release();
        }
    }

    private Column getSelectedColumn() {
        BrowseTableModel model = filterStore.model;
        if (model.isTransposed()) {
            int row = dataTable.getSelectedRow();
            return row > -1 ? model.getColumnInfo(dataTable.convertRowIndexToModel(row), 1) : null;
        }
        int column = dataTable.getSelectedColumn();
        return column > -1 ? model.getColumnInfo(0, dataTable.convertColumnIndexToModel(column)) : null;
    }

    public void detailText() {
        openViewer();
    }

    public void detailImage() {
        openViewer();
    }

    /**
     * Shows the selected column's value of the current row in a viewer window, as an image when
     * it holds one and as text otherwise.
     */
    private void openViewer() {
        Column column = getSelectedColumn();
        if (column == null) {
            JOptionPane.showMessageDialog(this, "Please select a cell first.");
            return;
        }
        BrowseViewer viewer = new BrowseViewer(editor, filterStore, column, new ColumnValueModel(filterStore, column));
        viewer.setTitle(column.getDisplayName());
        editor.desktop.addFrame(viewer);
    }

    /**
     * Asks how to show the selected value (ColumnDisplayDialog): in the viewer window, or in an
     * application through a temporary file with the extension given there. The application is the
     * one named in the dialog, else the one the system associates with the file's kind.
     */
    public void detailExternal() {
        Column column = getSelectedColumn();
        if (column == null) {
            JOptionPane.showMessageDialog(this, "Please select a cell first.");
            return;
        }
        ColumnDisplayDialog display = new ColumnDisplayDialog(this);
        if (display.getDialogResult() != ColumnDisplayDialog.RESULT_AFFIRMED) {
            return;
        }
        if (display.isShowAsText()) {
            openViewer();
            return;
        }
        ColumnValueModel valueModel = new ColumnValueModel(filterStore, column);
        Object value = valueModel.getValue();
        String extension = TextUtils.isNotBlank(display.getFileExt()) ? "." + display.getFileExt().trim().replaceFirst("^\\.", "") : null;
        try {
            File file;
            if (value instanceof byte[]) {
                file = File.createTempFile("browse", extension != null ? extension : valueModel.hasImage() ? ".png" : ".bin");
                Files.write(file.toPath(), (byte[]) value);
            } else {
                file = File.createTempFile("browse", extension != null ? extension : ".txt");
                Files.write(file.toPath(), valueModel.getText().getBytes(StandardCharsets.UTF_8));
            }
            file.deleteOnExit();
            if (TextUtils.isNotBlank(display.getAppPath())) {
                new ProcessBuilder(display.getAppPath(), file.getPath()).start();
            } else {
                Desktop.getDesktop().open(file);
            }
        } catch (Exception ex) {
            Logger.logErrorWithThrowable("Error opening the value in an external application", ex);
            JOptionPane.showMessageDialog(this, ex.toString());
        }
    }

    /**
     * A closed window drops its table, with the tables joined from it, from the browse.
     */
    private void closeWindow() {
        for (Object child : new ArrayList(childWindows)) {
            ((BrowseWindow) child).dispose();
        }
        if (parentWindow != null) {
            parentWindow.childWindows.remove(this);
        } else {
            editor.browseWindows.remove(this);
        }
        filterStore.delete();
        if (editor.isFlagSelected()) {
            editor.setActiveWindow(null);
        }
        editor.repaint();
    }

    @Override
    public String toString() {
        return filterStore.table.getDisplayName();
    }
}
