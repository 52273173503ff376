package com.jidesoft.grid;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableCellRenderer;

/**
 * Stand-in for JIDE's commercial HierarchicalTable (not on any registry): a {@link CellStyleTable}
 * whose rows, when its model is a {@link HierarchicalTableModel}, open a child component made by
 * the component factory in the space below the row. The cells of an open row keep their text at
 * the top of the taller row.
 */
public class HierarchicalTable extends CellStyleTable {

    private HierarchicalTableComponentFactory componentFactory;
    private int hierarchicalColumn = 0;
    private boolean singleExpansion;
    /**
     * The open rows (view indexes) and their child components.
     */
    private final Map<Integer, Component> children = new LinkedHashMap<>();

    public HierarchicalTable() {
        super();
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                int row = rowAtPoint(e.getPoint());
                int column = columnAtPoint(e.getPoint());
                // A click on the text part of a row in the hierarchical column opens or closes it.
                if (row >= 0 && column >= 0 && hierarchicalColumn >= 0
                        && convertColumnIndexToModel(column) == hierarchicalColumn
                        && e.getY() < getCellRect(row, column, false).y + getRowHeight()) {
                    if (isExpanded(row)) {
                        collapseRow(row);
                    } else {
                        expandRow(row);
                    }
                }
            }
        });
    }

    public HierarchicalTableComponentFactory getComponentFactory() {
        return componentFactory;
    }

    public void setComponentFactory(HierarchicalTableComponentFactory componentFactory) {
        this.componentFactory = componentFactory;
    }

    public int getHierarchicalColumn() {
        return hierarchicalColumn;
    }

    /**
     * The model column whose clicks open and close rows; -1 for none, leaving that to
     * {@link #expandRow} and {@link #collapseRow}.
     */
    public void setHierarchicalColumn(int hierarchicalColumn) {
        this.hierarchicalColumn = hierarchicalColumn;
    }

    public boolean isSingleExpansion() {
        return singleExpansion;
    }

    /**
     * With true, opening a row closes the others.
     */
    public void setSingleExpansion(boolean singleExpansion) {
        this.singleExpansion = singleExpansion;
    }

    public boolean isExpanded(int row) {
        return children != null && children.containsKey(row);
    }

    /**
     * Opens the row when the model says it has an expandable child and the factory makes a
     * component for it.
     */
    public void expandRow(int row) {
        if (isExpanded(row) || componentFactory == null || !(getModel() instanceof HierarchicalTableModel)) {
            return;
        }
        HierarchicalTableModel model = (HierarchicalTableModel) getModel();
        int modelRow = convertRowIndexToModel(row);
        if (!model.hasChild(modelRow) || !model.isExpandable(modelRow)) {
            return;
        }
        if (singleExpansion) {
            collapseAllRows();
        }
        Component child = componentFactory.createChildComponent(this, model.getChildValueAt(modelRow), row);
        if (child != null) {
            children.put(row, child);
            add(child);
            setRowHeight(row, getRowHeight() + child.getPreferredSize().height);
            revalidate();
            repaint();
        }
    }

    public void collapseRow(int row) {
        Component child = children == null ? null : children.remove(row);
        if (child != null) {
            remove(child);
            setRowHeight(row, getRowHeight());
            componentFactory.destroyChildComponent(this, child, row);
            revalidate();
            repaint();
        }
    }

    public void collapseAllRows() {
        if (children != null) {
            for (Integer row : new ArrayList<>(children.keySet())) {
                collapseRow(row);
            }
        }
    }

    /**
     * Places each child below the first line of its row, across the table's width.
     */
    @Override
    public void doLayout() {
        super.doLayout();
        if (children != null) {
            for (Map.Entry<Integer, Component> entry : children.entrySet()) {
                Rectangle r = getCellRect(entry.getKey(), 0, true);
                entry.getValue().setBounds(0, r.y + getRowHeight(), getWidth(), r.height - getRowHeight());
            }
        }
    }

    @Override
    public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
        Component c = super.prepareRenderer(renderer, row, column);
        if (isExpanded(row) && c instanceof JLabel) {
            ((JLabel) c).setVerticalAlignment(SwingConstants.TOP);
        }
        return c;
    }

    /**
     * Rows added, removed or all changed move under the open children, so those are closed;
     * changes of single cells keep them.
     */
    @Override
    public void tableChanged(TableModelEvent e) {
        if (children != null && !(e.getType() == TableModelEvent.UPDATE && e.getLastRow() != Integer.MAX_VALUE && e.getFirstRow() != TableModelEvent.HEADER_ROW)) {
            collapseAllRows();
        }
        super.tableChanged(e);
    }

}
