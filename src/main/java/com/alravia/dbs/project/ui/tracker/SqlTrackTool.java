package com.alravia.dbs.project.ui.tracker;

import com.jidesoft.grid.HierarchicalTable;
import com.jidesoft.grid.HierarchicalTableComponentFactory;
import com.alravia.dbs.diagram.model.ChangeEvent;
import com.alravia.dbs.project.recent.Visitable;
import com.alravia.dbs.project.ui.frame.Workspace;
import com.alravia.dbs.rdbms.connect.config.DbConnection;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jdesktop.application.ResourceMap;

public class SqlTrackTool extends JPanel {

    private static final int MAX_ROWS = 400;
    public static final String TITLE = "Tracking";
    final Workspace workspace;
    protected final HierarchicalTable table = new HierarchicalTable();
    /**
     * Shared with TrackTableModel, with the newest entry at index 0; a copy-on-write list means
     * readers iterating it do not hit a ConcurrentModificationException.
     */
    final List rows = new CopyOnWriteArrayList();
    private final TrackTableModel model = new TrackTableModel(this);
    final TrackDetailPanel detailPanel;

    public SqlTrackTool(Workspace workspace) {
        super(new BorderLayout());
        this.workspace = workspace;
        this.detailPanel = new TrackDetailPanel(this);
        table.setModel(model);

        table.setPreferredScrollableViewportSize(new Dimension(600, 400));
        table.setHierarchicalColumn(-1);
        // Only one row is open at a time, which matters because every row's child is the same
        // detailPanel instance.
        table.setSingleExpansion(true);
        table.setName("SqlTracking");
        // A zero-size header hides the column header row.
        table.getTableHeader().setPreferredSize(new Dimension(0, 0));
        table.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setComponentFactory(new HierarchicalTableComponentFactory() {
            @Override
            public Component createChildComponent(HierarchicalTable table, Object value, int row) {
                if (value instanceof DbConnection) {
                    // The single panel is rebound to the expanded row's entry before it is
                    // returned.
                    detailPanel.setEntry((DbConnection) value);
                    return detailPanel;
                } else {
                    return null;
                }
            }

            @Override
            public void destroyChildComponent(HierarchicalTable table, Component component, int row) {
            }
        });
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                int row = table.getSelectedRow();
                // getSelectedRow gives -1 when the selection is cleared, for example by the close
                // action.
                if (row != -1) {
                    table.expandRow(row);
                }
            }
        });

        add(new JScrollPane(table), BorderLayout.CENTER);

        // The sessions send each activity to the project when it starts and when it ends; the
        // events come from their threads, the table is updated on the event thread.
        if (workspace.getProject() != null) {
            workspace.getProject().addChild(new Visitable() {
                @Override
                public void accept(final ChangeEvent event) {
                    if (event instanceof DbConnection) {
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                addEntry((DbConnection) event);
                            }
                        });
                    }
                }
            });
        }

        workspace.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // The timer property only asks for a repaint, so cell styles are recomputed from
                // each entry's current state.
                if ("flagEventTimer".equals(evt.getPropertyName())) {
                    repaint();
                }
            }
        });
    }


    public void addEntry(DbConnection entry) {
        // A second event for a known entry, for example its end after its start, adds no row but
        // still falls through to the model change and refresh below.
        if (!rows.contains(entry)) {
            // Drops the oldest entry, kept at the end, once the list has grown past MAX_ROWS.
            if (rows.size() > MAX_ROWS) {
                rows.remove(rows.size() - 1);
            }
            rows.add(0, entry);
        }
        model.fireTableDataChanged();
        detailPanel.refresh();
    }

    static Color FINISHED_COLOR = new Color(0x1E8334);
    static Color FAILED_COLOR = new Color(0xA47878);


    public DbConnection getSelectedEntry() {
        int i = table.getSelectedRow();
        if (i > -1) {
            // Column 0 holds the whole DbConnection, and the model has only that column.
            return (DbConnection) model.getValueAt(i, 0);
        }
        return null;
    }

    private ResourceMap getResourceMap() {
        return workspace.getContext().getResourceMap(SqlTrackTool.class);
    }

}
