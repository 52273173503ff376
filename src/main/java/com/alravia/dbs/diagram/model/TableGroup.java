/*
 * A group is a rectangle holding a list of diagram nodes from one model. autoSize fits the
 * rectangle around the live members plus configured padding, and moving the group with setLocation
 * or translate shifts every member by the same offset. markModified flags the group as deleted; a
 * deleted or empty group is emptied on its next autoSize and then removed from the model by
 * updateBounds. placeNodes tests candidate spots with doesNotOverlap.
 */
package com.alravia.dbs.diagram.model;

import java.awt.Color;
import java.awt.Rectangle;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.ImageIcon;

import com.alravia.dbs.diagram.util.swing.SwingUtils;
import com.alravia.dbs.preferences.AppConfig;

public class TableGroup implements DiagramShape {

    private static final Color DEFAULT_COLOR = new Color(0xC4E0F9);

    private String name = "", title;
    private final List<DiagramNode> nodes = new CopyOnWriteArrayList<>();
    private final Rectangle bounds = new Rectangle();
    private Color color = DEFAULT_COLOR;
    public final DiagramModel model;
    /**
     * Loaded once, when the class is initialized.
     */
    public static final ImageIcon ICON = SwingUtils.loadIcon("group.png");
    private boolean deleted = false;

    public TableGroup(DiagramModel model) {
        this.model = model;
    }


    public DiagramModel getModel() {
        return model;
    }

    public void setName(String name) {
        if (name != null) {
            this.name = name;
        }
    }

    @Override
    public String getDisplayName() {
        return name;
    }

    public void setColor(Color color) {
        if (color != null) {
            this.color = color;
        }
    }

    public Color getColor() {
        return color;
    }

    /**
     * getRGB carries alpha in the top byte; for an opaque color toHexString gives eight digits and
     * the first two are cut off, so 0xC4E0F9 yields "c4e0f9".
     */
    public String getColorHex() {
        return Integer.toHexString(color.getRGB()).substring(2);
    }

    @Override
    public boolean isModified() {
        return deleted;
    }

    @Override
    public void markModified() {
        deleted = true;
    }

    @Override
    public Rectangle getBounds() {
        return bounds;
    }

    /**
     * Members move by the change of the corner: bounds at (10,20) set to (50,20) move every member
     * by (40,0).
     */
    @Override
    public void setLocation(int x, int y) {
        int offsetX = x - bounds.x;
        int offsetY = y - bounds.y;
        bounds.setLocation(x, y);
        for (DiagramNode node : getNodes()) {
            node.translate(offsetX, offsetY);
        }
    }

    /**
     * Ignores its argument; the bounds come only from autoSize and from moves.
     */
    @Override
    public void setBounds(Rectangle bounds) {
    }

    @Override
    public void translate(int offsetX, int offsetY) {
        bounds.translate(offsetX, offsetY);
        for (DiagramNode node : getNodes()) {
            node.translate(offsetX, offsetY);
        }

    }

    @Override
    public Table getTable() {
        return getDiagramTable();
    }

    public DiagramTable getDiagramTable() {
        return null;
    }

    /**
     * Unlike addNode this makes no checks, so duplicates and nodes outside the model are taken as
     * given.
     */
    public final void addNodes(Collection nodes) {
        this.nodes.addAll(nodes);
    }

    /**
     * Only a node already in the model and not yet in this group is added; a node marked as
     * grouped is first removed from every group of the model. The ungrouped mark is set by
     * updateBounds.
     */
    public final void addNode(DiagramNode node) {
        if (!nodes.contains(node) && model.nodes.contains(node)) {
            // Move the node out of other groups
            if (!node.isUngrouped()) {
                for (TableGroup group : model.groups) {
                    group.removeNode(node);
                }
            }
            nodes.add(node);
        }
    }

    public final List<DiagramNode> getNodes() {
        return nodes;
    }

    /**
     * Adds the nodes of these tables, or of the tables these items belong to; items with no node
     * in the model are skipped.
     */
    public final void addTables(List tables) {
        for (Object table : tables) {
            DiagramNode node = model.findNode(((ColumnProvider) table).getTable());
            if (node != null) {
                addNode(node);
            }
        }
    }

    public final void removeNodes(Collection nodes) {
        this.nodes.removeAll(nodes);
    }

    public final boolean removeNode(DiagramNode node) {
        if (!nodes.contains(node)) {
            return false;
        }
        return nodes.remove(node);
    }


    /**
     * An empty group marks itself deleted, and a deleted group is emptied without touching its
     * bounds. Otherwise members no longer in the model or marked modified are dropped, and the
     * bounds become the union of the rest grown by the configured horizontal and vertical padding.
     */
    @Override
    public void autoSize() {
        if (nodes.isEmpty()) {
            markModified();
        }
        if (isModified()) {
            nodes.clear();
        } else {
            nodes.retainAll(model.nodes);
            boolean isFirst = true;
            for (DiagramNode node : nodes) {
                if (node.isModified()) {
                    nodes.remove(node);
                } else {
                    if (isFirst) {
                        bounds.setBounds(node.getBounds());
                    } else {
                        bounds.add(node.getBounds());
                    }
                    isFirst = false;
                }
            }
            bounds.grow(AppConfig.groupPaddingHorizontal.getInt(), AppConfig.groupPaddingVertical.getInt());
        }
    }

    /**
     * Moving a member to the end of the list is how bring-to-front works for grouped nodes.
     */
    public void raiseNode(DiagramNode node) {
        if (nodes.contains(node)) {
            nodes.remove(node);
            nodes.add(node);
        }
    }

    @Override
    public String getDescription() {
        return title;
    }

    @Override
    public void setDescription(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * The group itself does not count, and rectangles that only share an edge do not intersect.
     */
    @Override
    public boolean doesNotOverlap(Collection items) {
        for (Node item : (Collection<Node>) items) {
            if (this != item && bounds.intersects(item.getBounds())) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String getTypeName() {
        return "Group";
    }
}
