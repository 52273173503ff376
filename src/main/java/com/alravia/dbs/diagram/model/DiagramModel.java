/*
 * Holds the table nodes, groups and callouts of one diagram in three lists, plus per-column flag
 * bits, display switches and interaction modes. Moving an item to the end of its list is how
 * bring-to-front works. Layout runs autoLayout, then groupNodes when any table has outgoing
 * relations, then arrangeNodes, which calls placeNodes. Between these steps updateBounds resizes
 * items, drops deleted ones, marks which nodes belong to a live group and recomputes the bounds.
 * The lists are CopyOnWriteArrayLists, so the layout loops can remove items while iterating over
 * them.
 */
package com.alravia.dbs.diagram.model;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import com.alravia.dbs.preferences.AppConfig;
import com.alravia.dbs.diagram.util.swing.UniqueArrayList;

/**
 * Holds the diagram's table nodes, table groups and callouts, and lays them out; cellSize and gap
 * are static, so every model shares the last computed values.
 */
public class DiagramModel {

    /**
     * Single bits kept per column; addFlag ORs them together, so adding 1 and then 4 stores 5.
     */
    public static final short FLAG_1 = 1, FLAG_2 = 2, FLAG_4 = 4;
    public static int cellSize = 11, gap = 2;

    public static final double SCALE = 1.1666, GAP_RATIO = 0.2;

    /**
     * Stays at (-80,-80) with no size until updateBounds sets it; getBounds and getViewport return
     * this very object, so callers see later updates.
     */
    protected final Rectangle bounds = new Rectangle(-80, -80, 0, 0);

    /**
     * Routing starts on when the selected option of the configured routing default is 1.
     */
    private boolean grouping = false, colorCoded = false, locked = false, routing = ((Integer) AppConfig.routingDefault.getSelectedOption()) == 1;
    /**
     * Kept apart from editMode by the two setters.
     */
    protected boolean linkMode = false;

    /**
     * What the diagram shows besides the names: schema-qualified table names, column data types,
     * relation names and relation columns; with aliases used, the aliases in place of the names.
     */
    private boolean showSchemaName = false, showColumnType = true, showRelationName = false, showRelationColumns = false, useAliases = false;

    /**
     * A top-level node moves to the end of nodes; any other node is offered to every group, and a
     * node in neither place is left alone.
     */
    public void bringNodeToFront(DiagramNode node) {
        if (nodes.contains(node)) {
            nodes.remove(node);
            nodes.add(node);
        } else {
            for (TableGroup group : groups) {
                group.raiseNode(node);
            }
        }

    }

    private boolean editMode = false;

    public void bringToFront(Callout callout) {
        if (callout == null) return;
        if (callouts.contains(callout)) {
            callouts.remove(callout);
            callouts.add(callout);
        }
    }

    /**
     * The first node whose table's display name equals tableName exactly wins; tableName must not
     * be null.
     */
    public Table findTable(String tableName) {
        for (DiagramNode node : nodes) {
            if (tableName.equals(node.getTable().getDisplayName())) {
                return node.getTable();
            }
        }
        return null;
    }

    /**
     * The new group goes to the end of groups.
     */
    public TableGroup createGroup(String name) {
        TableGroup group = new TableGroup(this);
        group.setName(name);
        groups.add(group);
        return group;
    }

    public boolean isRouting() {
        return routing;
    }

    public void setRouting(boolean routing) {
        this.routing = routing;
    }

    /**
     * With routing on, a relation line starts and ends beside the row of its column.
     */
    public boolean usesSideRouting() {
        return routing;
    }

    public boolean isShowSchemaName() {
        return showSchemaName;
    }

    public void setShowSchemaName(boolean showSchemaName) {
        this.showSchemaName = showSchemaName;
    }

    public boolean isShowColumnType() {
        return showColumnType;
    }

    public void setShowColumnType(boolean showColumnType) {
        this.showColumnType = showColumnType;
    }

    public boolean isShowRelationName() {
        return showRelationName;
    }

    public void setShowRelationName(boolean showRelationName) {
        this.showRelationName = showRelationName;
    }

    public boolean isShowRelationColumns() {
        return showRelationColumns;
    }

    public void setShowRelationColumns(boolean showRelationColumns) {
        this.showRelationColumns = showRelationColumns;
    }

    // The display settings under the names the node sizing and the painters read them by.

    public boolean isShowingTypeColumn() {
        return showSchemaName;
    }

    public boolean isShowingDataType() {
        return showColumnType;
    }

    public boolean showColumnTypes() {
        return showColumnType;
    }

    public boolean useAliases() {
        return useAliases;
    }

    public boolean isUseAliases() {
        return useAliases;
    }

    public  final List<DiagramNode> nodes = new CopyOnWriteArrayList<DiagramNode>();
    public  final List<TableGroup> groups = new CopyOnWriteArrayList<TableGroup>();
    public  final List<Callout> callouts = new CopyOnWriteArrayList<Callout>();
    /**
     * Maps a Column to a Short bit set; updateBounds clears it, so flags added before a layout
     * step are lost.
     */
    private final Map flags = new HashMap();

    public short getFlags(Column column) {
        Short flag = (Short) flags.get(column);
        return flag != null ? flag : 0;
    }

    /**
     * Any shared bit counts: stored 5 tested with 6 gives 5 & 6 = 4, so the result is true.
     */
    public boolean hasFlag(Column column, short flag) {
        Short columnFlags = (Short) flags.get(column);
        return columnFlags != null && (columnFlags & flag) > 0;
    }

    /**
     * A null column or a null flag is ignored.
     */
    public void addFlag(Column column, Short flag) {
        if (column != null && flag != null) {
            flags.put(column, (short) (flag | getFlags(column)));
        }
    }

    public Rectangle getBounds() {
        return bounds;
    }

    /**
     * The area the diagram covers; painters shift model coordinates by its corner.
     */
    public Rectangle getViewport() {
        return bounds;
    }

    public void updateBounds() {

        // With a 12-point column font, cellSize = (int)(1.1666 * 12 + 0.2) = 14 and gap = (int)(14
        // * 0.2) = 2.
        cellSize = ((int) (SCALE * AppConfig.columnsFont.getSize() + GAP_RATIO));
        gap = ((int) (cellSize * GAP_RATIO));
        flags.clear();
        boolean isFirst = true;
        Rectangle tempBounds = new Rectangle();
        // Each node is sized first. Deleted nodes leave the list; the rest are marked ungrouped
        // until the group pass below and are joined into the running bounds.
        for (DiagramNode node : nodes) {
            node.autoSize();
            if (node.isModified()) {
                nodes.remove(node);
            } else {
                node.setUngrouped(true);
                if (isFirst) {
                    tempBounds.setBounds(node.getBounds());
                } else {
                    tempBounds.add(node.getBounds());
                }
                isFirst = false;
            }
        }

        for (Callout callout : callouts) {
            callout.autoSize();
            if (callout.isModified()) {
                callouts.remove(callout);
            } else {
                if (isFirst) {
                    tempBounds.setBounds(callout.getBounds());
                } else {
                    tempBounds.add(callout.getBounds());
                }
                isFirst = false;
            }
        }

        // Groups come after nodes because a group's autoSize keeps only nodes still in the model;
        // the members of each surviving group are then marked as grouped.
        for (TableGroup group : groups) {
            group.autoSize();
            if (group.isModified()) {
                groups.remove(group);
            } else {
                for (DiagramNode node : group.getNodes()) {
                    node.setUngrouped(false);
                }
            }
        }

        // Adds three cells of margin on each side; with no nodes or callouts the rectangle is
        // (0,0,0,0) and, at cellSize 14, becomes (-42,-42,84,84).
        tempBounds.grow(3 * cellSize, 3 * cellSize);
        this.bounds.setBounds(tempBounds);

    }

    /**
     * Nodes with more columns than the configured limit are collapsed first; any outgoing relation
     * sends layout through groupNodes, otherwise straight to arrangeNodes.
     */
    public void autoLayout() {
        boolean hasRelations = false;
        for (DiagramNode node : nodes) {
            if (!node.getTable().getOutgoingRelations().isEmpty()) hasRelations = true;
            if (node.getColumns().size() > AppConfig.reverseEngineeringHideColumns.getInt()) {
                node.collapse();
            }
        }
        if (hasRelations) {
            groupNodes();
        } else {
            arrangeNodes();
        }
    }

    public void groupNodes() {

        // Marking every existing group deleted lets the next updateBounds empty and drop them all,
        // so grouping starts from scratch.
        for (TableGroup group : groups) {
             group.markModified();
        }

        updateBounds();

        Collection<DiagramRelation> relations = new ArrayList();
        Collection<DiagramNode> usedNodes = new ArrayList();
        for (DiagramNode node : nodes) {
            for (DiagramRelation relation : (List<DiagramRelation>) node.getTable().getOutgoingRelations()) {
                DiagramNode targetNode = findNode(relation.getTarget());
                // Self references and relations whose target has no node are skipped; both ends of
                // each kept relation become used nodes.
                if (relation.getTarget() != relation.getTable() && nodes.contains(targetNode)) {
                    relations.add(relation);
                    if (!usedNodes.contains(targetNode)) usedNodes.add(targetNode);
                    if (!usedNodes.contains(node)) usedNodes.add(node);
                }
            }
        }

        Map<Table, TableGroup> groupsByTable = new HashMap();
        // Each used node starts in a group of its own, named after its table.
        for (DiagramNode node : usedNodes) {
            TableGroup group = createGroup(node.getTable().getDisplayName());
            group.addNode(node);
            groupsByTable.put(node.getTable(), group);
        }

        updateBounds();
        boolean loop = true;
        while (loop) {
            int groupCount = groups.size();
            // scores[f][p] counts relations from group f to group p, and each diagonal cell counts
            // the relation ends its group takes part in. A pair is counted only while the two
            // groups together hold fewer than 8 nodes, so a merged group never exceeds 7.
            // Relations already inside one group are dropped for later passes.
            double[][] scores = new double[groupCount][groupCount];
            for (Iterator<DiagramRelation> i = relations.iterator(); i.hasNext(); ) {
                DiagramRelation relation = i.next();
                TableGroup fkGroup = groupsByTable.get(relation.getTable());
                TableGroup pkGroup = groupsByTable.get(relation.getTarget());
                int fi = groups.indexOf(fkGroup);
                int pi = groups.indexOf(pkGroup);
                if (pkGroup == fkGroup) {
                    i.remove();
                    continue;
                } else if (pkGroup.getNodes().size() + fkGroup.getNodes().size() < 8 && pi > -1 && fi > -1) {
                    scores[fi][pi]++;
                    scores[pi][pi]++;
                    scores[fi][fi]++;
                }
            }

            // Pick the pair of groups with the strongest mutual relation score
            double highestScore = 0;
            int xi = -1, yi = -1;
            for (int i = 0; i < groupCount; i++) {
                for (int j = 0; j < groupCount; j++) {
                    if (i != j && scores[i][i] > 0 && scores[j][j] > 0) {
                        // The links between groups i and j are divided by each group's own total.
                        // Example: A points to B and to C, which have no other relations; the
                        // diagonals are A 2, B 1, C 1, and pair A,B scores 1/2 + 1/1 = 1.5. The
                        // side with more outgoing links (yi) is merged into the other (xi); equal
                        // counts keep i as xi, and on equal scores the first pair found stays.
                        double score = (scores[i][j] + scores[j][i]) / scores[i][i] + (scores[i][j] + scores[j][i]) / scores[j][j];
                        if (score > highestScore) {
                            highestScore = score;
                            xi = scores[i][j] > scores[j][i] ? j : i;
                            yi = scores[i][j] > scores[j][i] ? i : j;
                        }
                    }
                }
            }

            TableGroup pkG = xi >= 0 ? groups.get(xi) : null;
            TableGroup fkG = yi >= 0 ? groups.get(yi) : null;
            if (highestScore >= 0.5 && pkG != null && fkG != null) {
                // The nodes are copied because removeNode empties fkG's list while they are still
                // needed for addNodes. Each merge removes one group, so the loop ends once no pair
                // scores at least 0.5.
                Collection<DiagramNode> movedNodes = new ArrayList(fkG.getNodes());
                for (DiagramNode node : movedNodes) {
                    groupsByTable.put(node.getTable(), pkG);
                    fkG.removeNode(node);
                }
                fkG.markModified();
                groups.remove(fkG);
                pkG.addNodes(movedNodes);
            }

            loop = (highestScore >= 0.5 && pkG != null && fkG != null);
        }

        // Nodes left out of every relation share this group; if it stays empty it is marked
        // deleted and the next updateBounds drops it.
        TableGroup group = createGroup("Unreferenced");
        for (DiagramNode node : nodes) {
            if (!usedNodes.contains(node)) {
                group.addNode(node);
            }
        }
        if (group.getNodes().isEmpty()) {
            group.markModified();
        }

        int i = 0;
        for (TableGroup group0 : groups) {
            // Colors follow group position and repeat every eight groups.
            group0.setColor(new Color(GROUP_COLORS[(i++) % GROUP_COLORS.length]));
        }

        arrangeNodes();
    }

    /**
     * Callouts get beforeArrange and afterArrange around the moves. Members of each group are
     * placed 2 cells apart and ungrouped nodes 3 cells apart. updateBounds then refits each group
     * rectangle to its moved members before the groups themselves are placed, and moving a group
     * moves its members.
     */
    public void arrangeNodes() {

        for (Callout callout : callouts) {
            callout.beforeArrange();
        }

        updateBounds();

        for (TableGroup group : groups) {
            placeNodes(group.getNodes(), cellSize * 2);
        }

        List ungroupedNodes = new ArrayList();
        for (DiagramNode node : nodes) {
            if(node.isUngrouped()) {
                ungroupedNodes.add(node);
            }
        }

        placeNodes(ungroupedNodes, cellSize * 3);

        updateBounds();

        placeNodes(groups, 2 * cellSize);

        for (Callout callout : callouts) {
            callout.afterArrange();
        }
    }

    /**
     * Greedy placement: each item tries nine spots around each earlier item in turn (left, right,
     * above, above-right, right bottom-aligned, below-right, above-left, below, below-left) and
     * takes the first spot that overlaps nothing placed. An anchor where all nine fail is dropped
     * for later items. The first item stays where it is, and an item with no fitting spot keeps
     * the location it was last set to. Offsets use the item's bounds grown by step on every side,
     * so a node 100 wide with step 28 is set 156 left of the anchor.
     */
    private void placeNodes(Collection nodes, int step) {
        ArrayList anchors = new ArrayList();
        ArrayList placed = new ArrayList();
        for (Iterator i = nodes.iterator(); i.hasNext(); ) {
            Node node = (Node) i.next();
            Rectangle bounds = node.getBounds();
            bounds.grow(step, step);
            for (Iterator k = anchors.iterator(); k.hasNext(); ) {
                Node anchor = (Node) k.next();
                Rectangle anchorBounds = anchor.getBounds();
                node.setLocation(anchorBounds.x - bounds.width, anchorBounds.y);
                if (node.doesNotOverlap(placed)) {
                    break;
                }
                node.setLocation(anchorBounds.x + anchorBounds.width, anchorBounds.y);
                if (node.doesNotOverlap(placed)) {
                    break;
                }
                node.setLocation(anchorBounds.x, anchorBounds.y - bounds.height);
                if (node.doesNotOverlap(placed)) {
                    break;
                }
                node.setLocation(anchorBounds.x + anchorBounds.width, anchorBounds.y - bounds.height);
                if (node.doesNotOverlap(placed)) {
                    break;
                }
                node.setLocation(anchorBounds.x + anchorBounds.width, anchorBounds.y + anchorBounds.height - bounds.height);
                if (node.doesNotOverlap(placed)) {
                    break;
                }
                node.setLocation(anchorBounds.x + anchorBounds.width, anchorBounds.y + anchorBounds.height);
                if (node.doesNotOverlap(placed)) {
                    break;
                }
                node.setLocation(anchorBounds.x - bounds.width, anchorBounds.y - bounds.height);
                if (node.doesNotOverlap(placed)) {
                    break;
                }
                node.setLocation(anchorBounds.x, anchorBounds.y + anchorBounds.height);
                if (node.doesNotOverlap(placed)) {
                    break;
                }
                node.setLocation(anchorBounds.x - bounds.width, anchorBounds.y + anchorBounds.height);
                if (node.doesNotOverlap(placed)) {
                    break;
                }
                k.remove();
            }
            placed.add(node);
            anchors.add(node);
        }
    }

    /**
     * The order in which appendTree visits related tables.
     */
    private static java.util.Comparator tableOrder = new TableDegreeComparator();

    /**
     * Writes an indented outline, three spaces per level and one table per line. A table leaves
     * the remaining list before its related tables are gathered, and all of them leave it before
     * any is visited, so each table appears once: with A linked to B and C, and B to C, both B and
     * C appear at level 1 under A.
     */
    private void appendTree(Table table, List<Table> tables, StringBuilder buffer, int level) {
        if (buffer.length() > 0) {
            buffer.append("\n");
        }
        for (int i = 0; i < level; i++) {
            buffer.append("   ");
        }
        buffer.append(table.getDisplayName());
        tables.remove(table);
        List<Table> relatedTables = new UniqueArrayList();
        for (DiagramRelation relation : (List<DiagramRelation>) table.getIncomingRelations()) {
            if (tables.contains(relation.getTable())) {
                relatedTables.add(relation.getTable());
            }
        }
        for (DiagramRelation relation : (List<DiagramRelation>) table.getOutgoingRelations()) {
            if (tables.contains(relation.getTarget())) {
                relatedTables.add(relation.getTarget());
            }
        }
        Collections.sort(relatedTables, tableOrder);
        tables.removeAll(relatedTables);
        for (Table relatedTable : relatedTables) {
            appendTree(relatedTable, tables, buffer, level + 1);
        }
    }

    /**
     * Eight RGB values that groupNodes uses in turn.
     */
    private static final int[] GROUP_COLORS = {
            0xffffcc, 0xfff8d6, 0xdbe1fe, 0xe8e8ff, 0xd3fef0, 0xdefbff, 0xffe8d8, 0xfcedea
    };

    /**
     * updateBounds runs so that the bounds take in the new callout.
     */
    public Callout addCallout(String text, Point location) {
        Callout callout = new Callout(this);
        callout.setLocation(location);
        callout.setDescription(text);
        callouts.add(callout);
        updateBounds();
        return callout;
    }

    /**
     * At most one callout per source object. The node is the source itself when it is a
     * DiagramShape, else the node of its table, which may be null. A null source is never found
     * again, so each such call makes a new callout.
     */
    public Callout addCalloutFor(ColumnProvider columnProvider, Point location) {
        Callout callout = findCalloutFor(columnProvider);
        if (callout != null) {
            return callout;
        }
        DiagramShape node = null;
        if (columnProvider instanceof DiagramShape) {
            node = (DiagramShape) columnProvider;
        } else if (columnProvider != null) {
            node = findNode(columnProvider.getTable());
        }
        callout = new Callout(this, node, columnProvider);
        callout.setLocation(location);
        callouts.add(callout);
        return callout;
    }

    /**
     * Sources are compared by identity.
     */
    public Callout findCalloutFor(ColumnProvider columnProvider) {
        if (columnProvider != null) {
            for (Callout callout : callouts) {
                if (callout.source == columnProvider) {
                    return callout;
                }
            }
        }
        return null;
    }

    public boolean isGrouping() {
        return grouping;
    }

    public void setGrouping(boolean grouping) {
        this.grouping = grouping;
    }

    public boolean isColorCoded() {
        return colorCoded;
    }

    public void setColorCoded(boolean colorCoded) {
        this.colorCoded = colorCoded;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * Turning one mode on switches the other off; turning it off leaves the other as it is.
     */
    public void setLinkMode(boolean linkMode) {
        this.linkMode = linkMode;
        if (linkMode) {
            editMode = false;
        }
    }

    public boolean isLinkMode() {
        return linkMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        if (editMode) {
            linkMode = false;
        }
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Tables are compared by identity.
     */
    public DiagramNode findNode(Table table) {
        for (DiagramNode node : nodes) {
            if (node.getTable() == table) {
                return node;
            }
        }
        return null;
    }

    /**
     * Groups are not touched here.
     */
    public final void addNode(DiagramNode node) {
        if (!nodes.contains(node)) {
            nodes.add(node);
        }
    }

    /**
     * The node stays in any group's list until that group's autoSize keeps only model nodes.
     */
    public final boolean removeNode(DiagramNode node) {
        boolean isContained = nodes.contains(node);
        nodes.remove(node);
        return isContained;
    }

    /**
     * The node the diagram is shown around: the one whose table has the most relations.
     */
    public DiagramNode getSelectedNode() {
        return findLargestNode();
    }

    /**
     * The degree is outgoing plus incoming relations. Starting at -1 lets a node with none still
     * win; ties keep the earliest node, and an empty list gives null.
     */
    public DiagramNode findLargestNode() {
        DiagramNode largestNode = null;
        int maximum = -1;
        for (DiagramNode node : nodes) {
            int degree = node.getTable().getOutgoingRelations().size() + node.getTable().getIncomingRelations().size();
            if (degree > maximum) {
                maximum = degree;
                largestNode = node;
            }
        }
        return largestNode;
    }

}
