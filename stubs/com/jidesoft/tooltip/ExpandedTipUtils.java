package com.jidesoft.tooltip;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.tree.TreePath;

/**
 * Stand-in for JIDE's commercial ExpandedTipUtils (not on any registry): on a tree or list, a cell
 * that is cut off by the visible area shows its whole text as the tool tip while the mouse is on
 * it.
 */
public class ExpandedTipUtils {

    private static final String LISTENER_KEY = "ExpandedTipUtils.listener";

    private ExpandedTipUtils() {
    }

    /**
     * Only trees and lists get tips in this stub, and only as plain tool tip text. JIDE's
     * ExpandedTipUtils also covers tables and paints the cut-off cell in a popup over it.
     */
    public static void install(final JComponent component) {
        uninstall(component);
        MouseMotionAdapter listener = new MouseMotionAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                component.setToolTipText(getCutOffText(component, e.getX(), e.getY()));
            }
        };
        component.putClientProperty(LISTENER_KEY, listener);
        component.addMouseMotionListener(listener);
        ToolTipManager.sharedInstance().registerComponent(component);
    }

    public static void uninstall(JComponent component) {
        Object listener = component.getClientProperty(LISTENER_KEY);
        if (listener != null) {
            component.removeMouseMotionListener((MouseMotionAdapter) listener);
            component.putClientProperty(LISTENER_KEY, null);
            component.setToolTipText(null);
        }
    }

    /** The text of the cell at (x, y) when the visible area cuts it off, else null. */
    private static String getCutOffText(JComponent component, int x, int y) {
        Rectangle bounds = null;
        Component renderer = null;
        if (component instanceof JTree) {
            JTree tree = (JTree) component;
            int row = tree.getRowForLocation(x, y);
            if (row >= 0) {
                TreePath path = tree.getPathForRow(row);
                bounds = tree.getRowBounds(row);
                renderer = tree.getCellRenderer().getTreeCellRendererComponent(tree, path.getLastPathComponent(),
                        tree.isRowSelected(row), tree.isExpanded(row), tree.getModel().isLeaf(path.getLastPathComponent()), row, false);
            }
        } else if (component instanceof JList) {
            @SuppressWarnings("unchecked")
            JList<Object> list = (JList<Object>) component;
            int index = list.locationToIndex(new Point(x, y));
            if (index >= 0 && list.getCellBounds(index, index).contains(x, y)) {
                bounds = list.getCellBounds(index, index);
                renderer = list.getCellRenderer().getListCellRendererComponent(list, list.getModel().getElementAt(index), index, false, false);
                bounds.width = Math.max(bounds.width, renderer.getPreferredSize().width);
            }
        }
        if (bounds == null || !(renderer instanceof JLabel)) {
            return null;
        }
        Rectangle visible = component.getVisibleRect();
        return bounds.x < visible.x || bounds.x + bounds.width > visible.x + visible.width ? ((JLabel) renderer).getText() : null;
    }
}
