/*
 * Renders structure nodes as labels for trees, lists and tables through one shared component; all
 * three entry points funnel into configureRenderer, and only the tree passes a real expanded flag.
 * Cells get folder icons, other model nodes their Diagram icon, and tables may also get a
 * foreign-key or referenced marker that paintComponent draws over the label. Selection and text
 * colors come from the tree look-and-feel keys and are read once, at construction.
 */
package com.alravia.dbs.project.ui.structure;

import com.alravia.dbs.diagram.model.Cell;
import com.alravia.dbs.diagram.model.Diagram;
import com.alravia.dbs.diagram.model.ModelTreeNode;
import com.alravia.dbs.diagram.model.DiagramTable;
import com.alravia.dbs.diagram.util.swing.SwingUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.TreeCellRenderer;

/**
 * The Structure Tree cell renderer
 */
public class StructureCellRenderer extends DefaultTableCellRenderer implements ListCellRenderer, TableCellRenderer, TreeCellRenderer {

    /**
     * Loaded once when the class is initialized and shared by every renderer instance.
     */
    public static final Icon FOLDER_ICON = SwingUtils.loadIcon("folder.png");
    public static final Icon FOLDER_EXPANDED_ICON = SwingUtils.loadIcon("folder_expanded.png");
    /**
     * Captured only in the constructor; updateUI refreshes just the font, so StructurePanel
     * installs a new renderer when the look and feel changes to pick up new colors.
     */
    private final Color selectedBackground;
    private final Color selectedForeground;
    private final Color textBackground;
    private final Color textForeground;

    /**
     * Set by each configureRenderer call and read in paintComponent; because one component paints
     * every row, it is reset to null first so a marker never carries over from the previous row.
     */
    private ImageIcon markerIcon;

    public StructureCellRenderer() {
        super();
        setFont(UIManager.getFont("Tree.font"));
        selectedBackground = UIManager.getColor("Tree.selectionBackground");
        selectedForeground = UIManager.getColor("Tree.selectionForeground");
        textBackground = UIManager.getColor("Tree.textBackground");
        textForeground = UIManager.getColor("Tree.textForeground");
        setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 0));
    }

    /**
     * Keeps the tree font when the look and feel is updated, which would set the label font: the
     * tree keeps the sizes of its rows, measured with the tree font.
     */
    @Override
    public void updateUI() {
        super.updateUI();
        setFont(UIManager.getFont("Tree.font"));
    }

    public Component getListCellRendererComponent(final JList list, final Object value, final int index, final boolean isSelected, final boolean cellHasFocus) {
        return configureRenderer(value, isSelected, false);
    }

    public Component getTreeCellRendererComponent(final JTree tree, final Object value, final boolean sel, final boolean expanded, final boolean leaf, final int row, final boolean hasFocus) {
        return configureRenderer(value, sel, expanded);
    }

    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
        return configureRenderer(value, isSelected, false);
    }

    protected Component configureRenderer(final Object value, final boolean isSelected, final boolean expanded) {
        markerIcon = null;
        // Reset each call because the reused component may still hold the wider gap of 11 set for
        // a table row.
        setIconTextGap(3);
        if (value instanceof ModelTreeNode) {
            final ModelTreeNode diagramNode = (ModelTreeNode) value;
            if (diagramNode instanceof Cell) {
                setIcon(expanded ? FOLDER_EXPANDED_ICON : FOLDER_ICON);
            } else {
                // Assumes every ModelTreeNode that is not a Cell is a Diagram.
                setIcon(((Diagram) diagramNode).getIcon());
                if (diagramNode instanceof DiagramTable) {
                    // The wider gap goes with the marker that paintComponent draws at x = 12.
                    setIconTextGap(11);
                    final DiagramTable table = (DiagramTable) diagramNode;
                    // Foreign keys win: a table with both outgoing and referencing keys shows only
                    // the foreign-key marker.
                    if (!table.getForeignKeys().isEmpty()) {
                        markerIcon = SwingUtils.loadIcon("marker_fk.png");
                    } else if (!table.getReferencingKeys().isEmpty()) {
                        markerIcon = SwingUtils.loadIcon("marker_ref.png");
                    }
                }
            }
        } else {
            setIcon(null);
        }
        // String.valueOf turns a null value into the text "null" instead of failing.
        setText(String.valueOf(value));
        setForeground(isSelected ? selectedForeground : textForeground);
        setBackground(isSelected ? selectedBackground : textBackground);
        return this;
    }

    @Override
    public void paintComponent(final Graphics g) {
        super.paintComponent(g);
        if (markerIcon != null) {
            // Painted after the label so it sits on top, vertically centered: a 20-pixel row with
            // a 16-pixel marker gives y = (20 - 16) / 2 = 2.
            markerIcon.paintIcon(this, g, 12, (getHeight() - markerIcon.getIconHeight()) / 2);
        }
    }
}
