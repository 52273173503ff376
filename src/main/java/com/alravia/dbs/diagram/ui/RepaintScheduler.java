/*
 * Routes relationship lines across a coarse grid of cells laid over the diagram viewport, and
 * keeps that grid for drawing and hit-testing. computeRouting sizes and clears the grid, blocks
 * each table with a one-cell margin, and then routes every relation in turn. For each relation it
 * places marker cells beside both tables, spreads a pass-by-pass search outward from the start
 * markers, and traces the cheapest end marker reached back into line, cross, join and end cells,
 * recording the endpoints in the markers map. buildSvgPath, updateEndFlags, getEdgesAt,
 * linkageBits, describeCell and the label methods read the cells array and/or markers, so they see
 * whatever the last run left. The connection state gates hover and label lookups and is pushed to
 * listeners on each change.
 */
package com.alravia.dbs.diagram.ui;

import com.alravia.dbs.deadlock.Logger;
import com.alravia.dbs.diagram.model.Column;
import com.alravia.dbs.diagram.model.DiagramModel;
import com.alravia.dbs.diagram.model.DiagramNode;
import com.alravia.dbs.diagram.model.DiagramRelation;
import com.alravia.dbs.preferences.AppConfig;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * Coordinates the relationship-line routing worker and exposes the shared routed-edge cell graph
 * used by drawing, hover, and hit-testing logic.
 */
public class RepaintScheduler {

    /**
     * Null until the first startReconnect, and cancelRouting does nothing until then; each
     * startReconnect replaces it, so only the latest worker is referenced.
     */
    private PainterThread reconnector;
    /**
     * Phase reported to listeners; collectEdges and edgeAt answer nothing unless this is a
     * connected state.
     */
    protected ConnectionStatus connectionState = ConnectionStatus.connectedAll;

    /**
     * Set when any relation finds no route or routing throws, and then routeAllEdges reports
     * connectedSome instead of connectedAll. Only startReconnect clears it.
     */
    private boolean layoutFailed = false;
    /**
     * Grid size in cells, taken from the viewport size divided by DiagramModel.cellSize; a change
     * reallocates cells and orders.
     */
    public int gridWidth;
    public int gridHeight;

    /**
     * One packed int per grid cell, indexed [x][y] and laid out as described at the constants
     * below; routing writes it and the drawing and hit-test methods read it.
     */
    public int[][] cells;
    /**
     * Maps each routed DiagramRelation to its EndMarker in routing order; a relation whose search
     * fails is removed, so containsEdge means the relation has a route.
     */
    protected final LinkedHashMap markers = new LinkedHashMap();

    public RepaintScheduler(DiagramCanvas diagram) {
        this.diagram = diagram;
    }

    /**
     * The state is assigned before notifying, so listeners always receive the new value.
     */
    private void setConnectionState(ConnectionStatus state) {
        connectionState = state;
        notifyListeners();
    }

    /**
     * Stops any routing in progress so the worker does not keep writing cells while tables move,
     * then reports dragInProgress.
     */
    public void beginDrag() {
        cancelRouting();
        setConnectionState(ConnectionStatus.dragInProgress);
        notifyListeners();
    }

    /**
     * Only asks the worker to stop; the routing loops poll painter.isCancelled(), so cells may
     * hold a partial result afterward.
     */
    public void cancelRouting() {
        if (reconnector != null) reconnector.cancel();
    }

    /**
     * The previous worker is cancelled first so that two runs do not share cells, orders and the
     * search fields; resetting layoutFailed makes the final state reflect only this run.
     */
    public void startReconnect(){
        cancelRouting();
        setConnectionState(ConnectionStatus.reconnecting);
        layoutFailed = false;
        reconnector = new PainterThread(diagram, this);
    }


    /**
     * One routing run, driven by the worker whose cancel flag the loops poll; the grid is
     * viewport-relative, so with cellSize 12 a 1200 by 720 viewport gives 100 by 60 cells.
     */
    protected void computeRouting(final PainterThread painter) {
        try {
            final Rectangle viewport = diagram.model.getViewport();
            int w = viewport.width / DiagramModel.cellSize;
            int h = viewport.height / DiagramModel.cellSize;
            // The arrays are reallocated, and refreshLayout called, only when the grid size
            // changes; otherwise they are reused and zeroed below.
            if (gridWidth != w || gridHeight != h) {
                gridWidth = w;
                gridHeight = h;
                cells = new int[gridWidth][gridHeight];
                orders = new int[gridWidth][gridHeight];
                diagram.refreshLayout();
            }
            // Zeroing every cell and step count wipes old lines and markers before the tables are
            // blocked again.
            for (int x = 0; x < gridWidth; x++) {
                for (int y = 0; y < gridHeight; y++) {
                    cells[x][y] = 0;
                    orders[x][y] = 0;
                }
            }
            Rectangle temp = new Rectangle();
            for (int i = 0; !painter.isCancelled() && i < diagram.model.nodes.size(); i++) {
                DiagramNode table = diagram.model.nodes.get(i);
                temp.setBounds(table.getBounds());
                temp.translate(-diagram.model.getViewport().x, -diagram.model.getViewport().y);
                scaleToGrid(temp);
                // A table is blocked only when its rectangle plus a one-cell margin lies fully
                // inside the grid; a table at the edge, such as temp.x of 0, stays unblocked.
                if (((temp.x - 1) >= 0) && ((temp.x + temp.width) < gridWidth) && ((temp.y - 1) >= 0) && ((temp.y + temp.height) < gridHeight))
                    for (int y = temp.y - 1; y < temp.y + temp.height + 1; y++)
                        for (int x = temp.x - 1; x < temp.x + temp.width + 1; x++)
                            cells[x][y] |= BLOCKED_FLAG;
            }
            // This runs inside the try, so an exception during routing also sets layoutFailed and
            // leaves the connection state where it was.
            routeAllEdges(painter);
        } catch (Exception e) {
            layoutFailed = true;
            Logger.logErrorWithThrowable("Failed to set layout matrix ( " + gridWidth + ", " + gridHeight + ")", e);
        }
    }

    protected ConnectionStatus getConnectionState() {
        return connectionState;
    }

    /**
     * Integer division floors positive values: with cellSize 12, a table at x 30 that is 50 pixels
     * wide becomes x 2 and width 4.
     */
    private void scaleToGrid(Rectangle r) {
        r.x = r.x / DiagramModel.cellSize;
        r.y = r.y / DiagramModel.cellSize;
        r.width = r.width / DiagramModel.cellSize;
        r.height = r.height / DiagramModel.cellSize;
    }

    /**
     * Relations are routed one at a time in node order, so each later line has to go around or
     * across lines already written to cells.
     */
    private void routeAllEdges(PainterThread painter) {
        markers.clear();
        Rectangle bounds = new Rectangle();
        DiagramModel schemaModel = diagram.model;
        Rectangle searchBounds = new Rectangle();
        // Each relation is routed from the node that owns it, and a relation whose target findNode
        // cannot find is skipped.
        for (int t = 0; t < schemaModel.nodes.size(); t++) {
            DiagramNode startTable = schemaModel.nodes.get(t);
            for (DiagramRelation relation : (List<DiagramRelation>) startTable.getOwner().getOutgoingRelations()) {
                DiagramNode endTable = schemaModel.findNode(relation.getTargetTable());
                if (endTable != null && !painter.isCancelled()) {
                    // The search box is the union of both tables in cells, padded by ROUTE_PADDING
                    // (8) cells on each side and clipped to the grid. With gridWidth 100, x 90 and
                    // width 20, the width becomes min(9, 20) = 9, which covers columns 90 to 98.
                    searchBounds.setBounds(startTable.getBounds());
                    searchBounds.add(endTable.getBounds());
                    searchBounds.translate(-schemaModel.getViewport().x, -schemaModel.getViewport().y);
                    scaleToGrid(searchBounds);
                    searchBounds.grow(ROUTE_PADDING, ROUTE_PADDING);
                    searchBounds.x = Math.max(0, searchBounds.x);
                    searchBounds.y = Math.max(0, searchBounds.y);
                    searchBounds.width = Math.min(gridWidth - searchBounds.x - 1, searchBounds.width);
                    searchBounds.height = Math.min(gridHeight - searchBounds.y - 1, searchBounds.height);
                    boolean sameTable = startTable == endTable;
                    // Only the search order, search direction and marker bit are cleared inside
                    // the box; line types, flags and the blocked bit stay, so earlier lines still
                    // constrain the new route.
                    for (int x = searchBounds.x; x < searchBounds.x + searchBounds.width; x++)
                        for (int y = searchBounds.y; y < searchBounds.y + searchBounds.height; y++) {
                            cells[x][y] &= CLEAR_CELL_BITS;
                            orders[x][y] = 0;
                        }
                    // Outside side routing, start markers of order 1 ring the start table and
                    // MAX_ORDER end markers ring the end table, and bits 8-9 hold the direction in
                    // which the search leaves or arrives. For a relation to its own table, the top
                    // and bottom start cells and the left and right end cells are skipped.
                    if (!schemaModel.usesSideRouting()) {
                        bounds.setBounds(startTable.getBounds());
                        bounds.translate(-schemaModel.getViewport().x, -schemaModel.getViewport().y);
                        scaleToGrid(bounds);
                        for (int x = 1; x < bounds.width && !sameTable; x++) {
                            markCell(bounds.x + x, bounds.y - 1, MARKER_FLAG | (DIR_UP << 8) | START_MARK, searchBounds);
                            markCell(bounds.x + x, bounds.y + bounds.height, MARKER_FLAG | (DIR_DOWN << 8) | START_MARK, searchBounds);
                        }
                        for (int y = 1; y < bounds.height; y++) {
                            markCell(bounds.x - 1, bounds.y + y - 1, MARKER_FLAG | (DIR_LEFT << 8) | START_MARK, searchBounds);
                            markCell(bounds.x + bounds.width, bounds.y + y, MARKER_FLAG | (DIR_RIGHT << 8) | START_MARK, searchBounds);
                        }
                        bounds.setBounds(endTable.getBounds());
                        bounds.translate(-schemaModel.getViewport().x, -schemaModel.getViewport().y);
                        scaleToGrid(bounds);
                        for (int x = 1; x < bounds.width; x++) {
                            markCell(bounds.x + x, bounds.y - 1, MARKER_FLAG | (DIR_DOWN << 8) | MAX_ORDER, searchBounds);
                            markCell(bounds.x + x, bounds.y + bounds.height, MARKER_FLAG | (DIR_UP << 8) | MAX_ORDER, searchBounds);
                        }
                        for (int y = 1; y < bounds.height && !sameTable; y++) {
                            markCell(bounds.x - 1, bounds.y + y - 1, MARKER_FLAG | (DIR_RIGHT << 8) | MAX_ORDER, searchBounds);
                            markCell(bounds.x + bounds.width, bounds.y + y, MARKER_FLAG | (DIR_LEFT << 8) | MAX_ORDER, searchBounds);
                        }
                    } else {
                        // Side routing marks a single cell on each side of each table, on the row
                        // of the relation's column: its visible-item index plus 2, so index 0
                        // lands on row bounds.y + 2.
                        bounds.setBounds(startTable.getBounds());
                        bounds.translate(-schemaModel.getViewport().x, -schemaModel.getViewport().y);
                        scaleToGrid(bounds);
                        int fixY = startTable.getVisibleItems().indexOf(relation.getStartColumn()) + 2;
                        markCell(bounds.x - 1, bounds.y + fixY, MARKER_FLAG | (DIR_LEFT << 8) | START_MARK, searchBounds);
                        markCell(bounds.x + bounds.width, bounds.y + fixY, MARKER_FLAG | (DIR_RIGHT << 8) | START_MARK, searchBounds);
                        bounds.setBounds(endTable.getBounds());
                        bounds.translate(-schemaModel.getViewport().x, -schemaModel.getViewport().y);
                        scaleToGrid(bounds);
                        int fixY2 = endTable.getVisibleItems().indexOf(relation.getEndColumn()) + 2;
                        markCell(bounds.x - 1, bounds.y + fixY2, MARKER_FLAG | (DIR_RIGHT << 8) | MAX_ORDER, searchBounds);
                        markCell(bounds.x + bounds.width, bounds.y + fixY2, MARKER_FLAG | (DIR_LEFT << 8) | MAX_ORDER, searchBounds);
                    }
                    // In side routing, the lines of routed relations that share this start or end
                    // column become markers, so the new line may branch from or join them.
                    if (schemaModel.usesSideRouting()) {
                        markEndpoints(relation);
                    }
                    routeEdge(painter, relation, searchBounds);
                }
            }
        }
        // A cancelled run leaves the state at reconnecting or dragInProgress, so listeners do not
        // see a connected state for a partial grid.
        if (!painter.isCancelled())
            setConnectionState(layoutFailed ? ConnectionStatus.connectedSome : ConnectionStatus.connectedAll);
    }

    /**
     * Replaces the low ten bits (order and search direction) with the mask and ORs in its marker
     * bit, keeping the type and flags above them. Cells outside the box are never marked, and
     * arrow cells keep the endpoint of an earlier line.
     */
    private void markCell(int x, int y, int mask, Rectangle box) {
        if (x < box.x || x >= box.x + box.width || y < box.y || y >= box.y + box.height) return;
        if ((cells[x][y] & ARROW_TYPE) == 0)
            cells[x][y] = (cells[x][y] & CLEAR_LOW_BITS) | mask;
    }

    /**
     * A cost-ordered search: pass p expands only cells whose order equals p, starting from the
     * START_MARK (1) cells, so cheaper cells spread first. Passes run from 1 to 61, and MAX_ORDER
     * (255) end markers are never expanded. The search stops after the first pass that reaches any
     * end marker and traces the best one.
     */
    private void routeEdge(PainterThread painter, DiagramRelation relation, Rectangle box) {
        routeFound = false;
        bestCost = -1;
        for (int pass = 1; pass < MAX_PASSES && !routeFound; pass++) {
            bestCost = -1;
            for (int y = box.y; y < box.y + box.height; y++) {
                if (painter.isCancelled())
                    return;
                for (int x = box.x; x < box.x + box.width; x++) {
                    long data = cells[x][y];
                    if ((data & ORDER_MASK) == pass)
                        extendPath(x, y, pass, (int) ((data >> 8) & DIR_MASK), orders[x][y], box);
                }
            }
            // tracePath runs at most once, because routeFound ends the pass loop.
            if (routeFound)
                tracePath(relation, foundX, foundY, foundDir, box);
        }
        // With no route, the relation loses its marker entry, its start column gets a flag in the
        // model, and the run will report connectedSome.
        if (!routeFound) {
            markers.remove(relation);
            diagram.model.addFlag(relation.getStartColumn(), Short.valueOf((short) 4));
            layoutFailed = true;
        }
    }

    /**
     * Returns unless both column lists are non-empty. Each routed relation that shares the start
     * column has its line turned into start cells (order 1), and each that shares the end column
     * into end cells (MAX_ORDER).
     */
    private void markEndpoints(DiagramRelation relation) {
        if (relation.getTargetColumns().isEmpty() || relation.getSourceColumns().isEmpty())
            return;
        Column start = relation.getStartColumn();
        Column end = relation.getEndColumn();
        for (DiagramRelation other : (Set<DiagramRelation>) markers.keySet()) {
            if (other.getStartColumn() == start)
                propagateMark((EndMarker) markers.get(other), true);
            if (other.getEndColumn() == end)
                propagateMark((EndMarker) markers.get(other), false);
        }
    }

    /**
     * Walks from the marker's x/y cell in SIDE_DX/SIDE_DY steps, which reverse DX/DY. At each cell
     * it turns to that cell's to-direction, but it keeps its direction through crossings. Line
     * cells get MARKER_FLAG plus the order, and the walk stops at the grid's outer ring or at an
     * arrow cell.
     */
    private void propagateMark(EndMarker marker, boolean start) {
        if (marker == null) {
            return;
        }
        int x = marker.x;
        int y = marker.y;
        int dir = marker.dir;
        int order = start ? 1 : MAX_ORDER;
        while (true) {
            x += SIDE_DX[dir];
            if (x < 1 || x >= gridWidth - 1)
                break;
            y += SIDE_DY[dir];
            if (y < 1 || y >= gridHeight - 1)
                break;
            int data = cells[x][y];
            if ((data & ARROW_TYPE) > 0)
                break;
            if ((data & TYPE_MASK) == LINE_TYPE)
                cells[x][y] |= MARKER_FLAG | order;
            if ((data & TYPE_MASK) == CROSS_TYPE)
                continue;
            dir = (data >> TO_DIR_SHIFT) & DIR_MASK;
        }
    }

    /**
     * Writes the start cell again, which also branches sideways, then runs straight in dir with
     * one more step per cell until tryCell refuses a cell. The cost stays at the pass number along
     * the run; only turns raise it.
     */
    private void extendPath(int x, int y, int pass, int dir, int order, Rectangle frame) {
        tryCell(x, y, pass, dir, order, true, frame);
        while (tryCell(x += DX[dir], y += DY[dir], pass, dir, ++order, true, frame))
            ;
    }

    /**
     * Here order is the cost (the pass number) and turns is the step count kept in orders. Returns
     * true only when the cell was claimed, which is what lets extendPath keep going straight.
     */
    private boolean tryCell(int x, int y, int order, int dir, int turns, boolean pass, Rectangle frame) {
        if (x < frame.x || x >= frame.x + frame.width || y < frame.y || y >= frame.y + frame.height) {
            return false;
        }
        int data = cells[x][y];
        if ((data & ARROW_TYPE) != 0 || (data & TYPE_MASK) == CROSS_TYPE)
            return false;
        // Any marker ends the run. An end marker (MAX_ORDER) is scored as 2 × cost + steps and is
        // kept if lower: cost 3 with 10 steps (16) beats a stored cost 2 with 13 steps (17).
        // routeFound is set even when the score is not better.
        if ((data & MARKER_FLAG) != 0) {
            if ((data & ORDER_MASK) == MAX_ORDER) {
                if (bestCost == -1 || 2 * order + turns < 2 * bestCost + bestLength) {
                    foundX = x;
                    foundY = y;
                    foundDir = dir;
                    bestCost = order;
                    bestLength = turns;
                }
                routeFound = true;
            }
            return false;
        }
        if ((data & BLOCKED_FLAG) != 0)
            return false;
        // An earlier line may be crossed only at one of its straight cells (to equals from) and
        // only at a right angle: a vertical segment rejects up and down moves, and a horizontal
        // one rejects left and right.
        if ((data & TYPE_MASK) != 0) {
            int claimedDir = (data >> TO_DIR_SHIFT) & DIR_MASK;
            int sourceDir = (data >> FROM_DIR_SHIFT) & DIR_MASK;
            if (claimedDir != sourceDir) return false;
            if (((claimedDir == DIR_UP) || (claimedDir == DIR_DOWN)) && ((dir == DIR_UP) || (dir == DIR_DOWN))) return false;
            if (((claimedDir == DIR_RIGHT) || (claimedDir == DIR_LEFT)) && ((dir == DIR_RIGHT) || (dir == DIR_LEFT)))
                return false;
        }
        // A cell already reached at a lower cost, or at the same cost in fewer steps, is kept.
        // Equal cost with equal steps is accepted, which lets extendPath re-enter its own start
        // cell.
        if ((data & ORDER_MASK) <= order && (data & ORDER_MASK) != 0 &&
                ((data & ORDER_MASK) != order || orders[x][y] < turns))
            return false;
        if ((data & ARROW_TYPE) != 0)
            order++;
        // Bits 0-7 record the cost and bits 8-9 the arrival direction; tracePath later follows
        // these backward.
        cells[x][y] = (data & CLEAR_LOW_BITS) | order | (dir << 8);
        orders[x][y] = turns;
        // Only cells on the main run branch, and each branch claims one cell that becomes a run of
        // its own when a later pass reaches its cost. A turn to vertical costs 1 and a turn to
        // horizontal costs 4, so routes prefer turning up or down.
        if (pass) {
            if (dir != DIR_UP && dir != DIR_DOWN) {
                tryCell(x, y + 1, order + 1, DIR_DOWN, turns + 1, false, frame);
                tryCell(x, y - 1, order + 1, DIR_UP, turns + 1, false, frame);
            } else {
                tryCell(x - 1, y, order + 4, DIR_LEFT, turns + 1, false, frame);
                tryCell(x + 1, y, order + 4, DIR_RIGHT, turns + 1, false, frame);
            }
        }
        return true;
    }

    /**
     * Walks back from the found end cell to a start marker with SIDE_DX/SIDE_DY, reversing the
     * search direction stored in each cell, and so retraces the cheapest arrival. REVERSED_FLAG is
     * copied into each written cell when the relation is reversed.
     */
    private void tracePath(DiagramRelation relation, int x, int y, int dir, Rectangle frame) {
        assert relation != null;
        int originX = x;
        int originY = y;
        int originDir = dir;
        int data = cells[x][y];
        int flags = relation.isReversed() ? REVERSED_FLAG : 0;
        // A found cell with the line bit set becomes a join; otherwise it becomes an arrow whose
        // to- and from-directions are both the arrival direction.
        if ((data & LINE_TYPE) != 0) {
            cells[x][y] = (data & ~TYPE_MASK) | CROSS_TYPE | LINE_JOIN_TYPE | flags;
        } else {
            cells[x][y] = ARROW_TYPE | (dir << TO_DIR_SHIFT) | (dir << FROM_DIR_SHIFT) | flags;
        }
        while (true) {
            x += SIDE_DX[dir];
            if (x < frame.x || x >= frame.x + frame.width) break;
            y += SIDE_DY[dir];
            if (y < frame.y || y >= frame.y + frame.height) break;
            data = cells[x][y];
            int currentDir = (data >> 8) & DIR_MASK;
            // The EndMarker stores the cell where this walk stops, beside the start table, as
            // startX/startY/startDir and the found end cell as x/y/dir. Every reader of markers
            // relies on this assignment.
            if ((data & MARKER_FLAG) > 0) {
                // The end of this walk becomes a straight or foot cell, chosen by
                // relation.isValid(), with to set to its own search direction and from set to the
                // direction toward the rest of the route.
                cells[x][y] = (relation.isValid() ? STRAIGHT_TYPE : FOOT_TYPE)
                        | (currentDir << TO_DIR_SHIFT) | (dir << FROM_DIR_SHIFT) | flags;
                markers.put(relation, new EndMarker(x, y, dir, originX, originY, originDir));
                break;
            }
            // Passing over an existing line turns the cell into a crossing and keeps the walk's
            // direction, so both lines continue straight through it.
            if ((data & TYPE_MASK) != 0) {
                cells[x][y] = (cells[x][y] & ~TYPE_MASK) | CROSS_TYPE | flags;
                continue;
            }
            // Each line cell stores to as its own search direction and from as the direction of
            // the next cell toward the end. Readers that walk forward from the start follow from,
            // and readers that walk back follow to.
            cells[x][y] = (data & CLEAR_CELL_BITS) | LINE_TYPE | ((currentDir << TO_DIR_SHIFT) | (dir << FROM_DIR_SHIFT)) | flags;
            dir = currentDir;
        }
    }

    /**
     * Step count per cell from the current search, parallel to cells; tryCell uses it to break
     * ties between equal costs.
     */
    public int[][] orders;
    /**
     * Search result shared by tryCell and routeEdge: whether any end marker was reached, and the
     * best cell with its direction, cost and step count.
     */
    boolean routeFound = false;
    int foundX = -1, foundY = -1, foundDir = -1, bestCost = -1, bestLength = -1;
    private final DiagramCanvas diagram;

    // Cell layout: bits 0-7 search order, 8-9 search direction, 10-11 from-direction,
    // 12-13 to-direction, 20-23 cell type, 24 blocked, 25 marker, 28-30 end/reversed flags.
    protected static final int
            BLOCKED_FLAG = 1 << 24,
            MARKER_FLAG = 1 << 25,
            LINE_TYPE = 1 << 20,
            CROSS_TYPE = 1 << 21,
            LINE_JOIN_TYPE = 1 << 20 | 1 << 21;
    /**
     * Types live in bits 20-23; LINE_JOIN, FOOT and STRAIGHT combine single bits, so tests compare
     * the value masked with TYPE_MASK rather than one bit.
     */
    protected static final int
            ARROW_TYPE = 1 << 22,
            FOOT_TYPE = 1 << 20 | 1 << 22,
            STRAIGHT_TYPE = 1 << 21 | 1 << 22,
            TYPE_MASK = 15 << 20,
            ARROW_END_TYPE = 1 << 22,
            TYPE_CLEAR_MASK = ~TYPE_MASK;
    /**
     * updateEndFlags sets FIRST_END_FLAG for selection and SECOND_END_FLAG for hover, and
     * linkageBits passes these and REVERSED_FLAG on to the renderer.
     */
    protected static final int
            SECOND_END_FLAG = 1 << 28,
            FIRST_END_FLAG = 1 << 29,
            REVERSED_FLAG = 1 << 30,
            CLEAR_SECOND_END_FLAG = ~SECOND_END_FLAG,
            CLEAR_FIRST_END_FLAG = ~FIRST_END_FLAG;

    /**
     * CLEAR_CELL_BITS drops the order, search direction and marker bit, while CLEAR_LOW_BITS drops
     * only the order and search direction.
     */
    protected static final int
            DIR_UP = 0,
            DIR_RIGHT = 1,
            DIR_DOWN = 2,
            DIR_LEFT = 3,
            ROUTE_PADDING = 8,
            TO_DIR_SHIFT = 12,
            FROM_DIR_SHIFT = 10,
            DIR_MASK = 3,
            CLEAR_CELL_BITS = ~(MARKER_FLAG | 0x3FF),
            CLEAR_LOW_BITS = ~0x3FF;

    /**
     * START_MARK is the first pass cost, and MAX_ORDER marks end cells above any pass number.
     */
    protected static final int
            START_MARK = 0x01,
            ORDER_MASK = 0xFF,
            MAX_ORDER = 0xFF;

    /**
     * DX/DY step forward in a direction, where up is y - 1; SIDE_DX/SIDE_DY step the opposite way
     * and are used to walk back along a route.
     */
    protected static final int[]
            DX = {0, 1, 0, -1},
            DY = {-1, 0, 1, 0},
            SIDE_DX = {0, -1, 0, 1},
            SIDE_DY = {1, 0, -1, 0},
            OPPOSITE_DIR = {2, 3, 0, 1};

    /**
     * routeEdge runs passes 1 to 61, and MAX_STEPS caps the walks in collectEdges.
     */
    private static final int MAX_PASSES = 62;
    protected static final int MAX_STEPS = 700;

    /**
     * Listeners are called in registration order, on whichever thread changes the state.
     */
    private List listeners = new ArrayList();

    public void addListener(ConnectionStatusListener listener) {
        listeners.add(listener);
    }

    public void notifyListeners() {
        Iterator i = listeners.iterator();
        while (i.hasNext()) {
            ((ConnectionStatusListener) i.next()).onStatusChanged(connectionState);
        }
    }

    /**
     * Debug text for the cell under a screen point. The point is divided by cellSize times zoom,
     * so with cellSize 12 and zoom 2, pixel 50 is cell 2. Returns null outside the grid.
     */
    public String describeCell(int px, int py) {
        int x = (int) (px / (DiagramModel.cellSize * diagram.getZoom()));
        int y = (int) (py / (DiagramModel.cellSize * diagram.getZoom()));
        if ((x >= 0) && (y >= 0) && (x < gridWidth) && (y < gridHeight)) {
            String text = "( " + x + ", " + y + " ) ";
            int data = cells[x][y];
            int dirFrom = (data >> FROM_DIR_SHIFT) & DIR_MASK;
            text += "dirFrom " + dirFrom;
            int dirTo = (data >> TO_DIR_SHIFT) & DIR_MASK;
            text += " dirTo " + dirTo;
            switch (data & TYPE_MASK) {
                case LINE_TYPE:
                    text += " line ";
                    break;
                case CROSS_TYPE:
                    text += " cross ";
                    break;
                case LINE_JOIN_TYPE:
                    text += " linejoin ";
                    // For a join cell, adds the further incoming directions the renderer reports,
                    // skipping the cell's own from-direction and the side opposite its
                    // to-direction.
                    for (int auxFrom = 0; auxFrom < 4; auxFrom++)
                        if ((auxFrom != dirFrom) && (auxFrom != OPPOSITE_DIR[dirTo]) && diagram.renderer.linkageBits(x, y, auxFrom) > 0)
                            text += " (auxFrom " + auxFrom + ", to " + dirTo + " ) ";
                    break;
                case ARROW_TYPE:
                    text += " arrow ";
                    break;
                case FOOT_TYPE:
                    text += " foot ";
                    break;
                case STRAIGHT_TYPE:
                    text += " straight ";
                    break;
            }
            // Appends every relation whose marker starts or ends at this cell.
            for (DiagramRelation e : (Set<DiagramRelation>) markers.keySet()) {
                EndMarker marker = (EndMarker) markers.get(e);
                if (marker.startX == x && marker.startY == y) {
                    text += " startMarker " + e.getDisplayName() + "(" + marker.startX + "," + marker.startY + ", " + marker.startDir + " -> " + marker.x + "," + marker.y + "," + marker.dir + ") ";
                }
                if (marker.x == x && marker.y == y) {
                    text += " endMarker " + e.getDisplayName() + "(" + marker.startX + "," + marker.startY + ", " + marker.startDir + " -> " + marker.x + "," + marker.y + "," + marker.dir + ") ";
                }
            }
            return text;
        }
        return null;
    }


    /**
     * True when the relation is routed and the cell at its stored x/y holds exactly ARROW_TYPE.
     */
    public boolean isArrowEdge(DiagramRelation edge) {
        EndMarker em = (EndMarker) markers.get(edge);
        return (em != null) && ((cells[em.x][em.y] & TYPE_MASK) == ARROW_TYPE);
    }

    /**
     * Builds an SVG path in grid pixels (cell index times cellSize, with no viewport offset) by
     * walking forward from the stored start cell along each cell's from-direction. Returns "" for
     * an unrouted relation.
     */
    public String buildSvgPath(DiagramRelation relation) {
        StringBuilder str = new StringBuilder();
        EndMarker path = (EndMarker) markers.get(relation);

        if (path == null) return "";

        int x = path.startX;
        int prevX = x;
        int y = path.startY;
        int prevY = y;
        int dir = path.startDir;

        str.append("M ").append(DiagramModel.cellSize * x).append(' ').append(DiagramModel.cellSize * y);

        int safetyCount = 2000;
        while (0 <= (x += DX[dir]) && x < gridWidth && 0 <= (y += DY[dir]) && y < gridHeight && 0 < safetyCount--) {
            int data = cells[x][y];
            int newDir;
            if ((data & TYPE_MASK) == CROSS_TYPE)
                newDir = dir;
            else {
                newDir = (data >> FROM_DIR_SHIFT) & DIR_MASK;
            }
            // A bend becomes a line to the midpoint before it and a quadratic curve through the
            // bend cell to the midpoint after it. With cellSize 12, a previous cell (3,5) and a
            // bend at (4,5) turning up to (4,4) give "L 42,60 Q 48,60 48,54".
            if (newDir != dir) {
                int newX = x + DX[newDir];
                int newY = y + DY[newDir];
                int controlX1 = (int) ((DiagramModel.cellSize * (prevX + x)) / 2.0);
                int controlY1 = (int) ((DiagramModel.cellSize * (prevY + y)) / 2.0);
                int controlX2 = (int) ((DiagramModel.cellSize * (newX + x)) / 2.0);
                int controlY2 = (int) ((DiagramModel.cellSize * (newY + y)) / 2.0);
                str.append(" L ").append(controlX1).append(",").append(controlY1);
                str.append(" Q ").append(x * DiagramModel.cellSize).append(",").append(y * DiagramModel.cellSize)
                        .append(" ").append(controlX2).append(",").append(controlY2);
            }
            // At the stored end cell, the path stops on the cell itself when it is an arrow
            // (ARROW_END_TYPE equals ARROW_TYPE), and one cell further in the final direction
            // otherwise.
            if ((x == path.x) && (y == path.y)) {
                if ((cells[x][y] & TYPE_MASK) == ARROW_END_TYPE) {
                    str.append(" L ").append(x * DiagramModel.cellSize).append(",").append(y * DiagramModel.cellSize);
                } else {
                    str.append(" L ").append((x + DX[newDir]) * DiagramModel.cellSize).append(",").append((y + DY[newDir]) * DiagramModel.cellSize);
                }
                return str.toString();
            }
            prevX = x;
            prevY = y;
            dir = newDir;
        }
        return str.toString();
    }

    public boolean containsEdge(DiagramRelation edge) {
        return markers.containsKey(edge);
    }

    /**
     * Copies selection into FIRST_END_FLAG and hover into SECOND_END_FLAG along the route. It
     * walks forward from the start cell and stops after an arrow cell, at the grid edge or after
     * 10200 steps.
     */
    public void updateEndFlags(DiagramRelation relation) {
        EndMarker marker = (EndMarker) markers.get(relation);
        if (marker == null) {
            return;
        }
        int sx = marker.startX;
        int sy = marker.startY;
        boolean isSelected = diagram.selection.items.contains(relation);
        boolean isHover = diagram.hover.items.contains(relation);
        int dir = (cells[sx][sy] >> FROM_DIR_SHIFT) & DIR_MASK;
        if (isSelected)
            cells[sx][sy] |= FIRST_END_FLAG;
        else
            cells[sx][sy] &= CLEAR_FIRST_END_FLAG;
        if (isHover)
            cells[sx][sy] |= SECOND_END_FLAG;
        else
            cells[sx][sy] &= CLEAR_SECOND_END_FLAG;
        int count = 0;
        while (0 <= (sx += DX[dir])
                && sx < gridWidth
                && 0 <= (sy += DY[dir])
                && sy < gridHeight) {
            int data = cells[sx][sy];
            if (++count > 10200)
                return;
            // At a join cell, the flags change only when the join's to-direction equals the
            // current direction; at any other cell they always change.
            if ((data & TYPE_MASK) != LINE_JOIN_TYPE || ((data >> TO_DIR_SHIFT) & DIR_MASK) == dir) {
                if (isSelected)
                    cells[sx][sy] |= FIRST_END_FLAG;
                else
                    cells[sx][sy] &= CLEAR_FIRST_END_FLAG;
                if (isHover)
                    cells[sx][sy] |= SECOND_END_FLAG;
                else
                    cells[sx][sy] &= CLEAR_SECOND_END_FLAG;
            }
            int newDir;
            // Crossings keep the walk straight, and any other cell gives the next direction in its
            // from-bits.
            if (((data & TYPE_MASK) == CROSS_TYPE))
                newDir = dir;
            else
                newDir = (data >> FROM_DIR_SHIFT) & DIR_MASK;
            dir = newDir;
            if ((data & TYPE_MASK) == ARROW_TYPE)
                break;
        }
    }

    /**
     * getEdgesAt clears and returns this same list, so a list the caller holds changes on the next
     * call.
     */
    final private List routedEdges = new ArrayList();

    /**
     * Pixel coordinates here are divided by cellSize only, with no zoom, unlike describeCell.
     */
    public List getEdgesAt(int x, int y) {
        routedEdges.clear();
        collectEdges(x / DiagramModel.cellSize, y / DiagramModel.cellSize, -1);
        return routedEdges;
    }

    /**
     * Only while connected, this walks back along a line using SIDE_DX/SIDE_DY and each cell's
     * to-direction. It stops at a foot or straight cell (the kind tracePath writes where its walk
     * ends), at the grid edge or after MAX_STEPS. A relation whose stored x/y is a join met on the
     * way is added and walked too, and at the end, relations whose start cell is where the walk
     * stopped are added; the contains checks prevent duplicates.
     */
    private void collectEdges(int x, int y, int dir) {
        if (!connectionState.isConnected() || x < 0 || y < 0 || x >= gridWidth || y >= gridHeight) return;
        int data = cells[x][y];
        if ((data & TYPE_MASK) == 0)
            return;
        int safetyCount = MAX_STEPS;
        // A recursive call passes in the joined relation's stored direction, and the first call
        // uses the cell's to-direction.
        int newDir = (dir != -1) ? dir : ((data >> TO_DIR_SHIFT) & DIR_MASK);
        while (
                ((data & TYPE_MASK) != FOOT_TYPE) &&
                        ((data & TYPE_MASK) != STRAIGHT_TYPE) &&
                        0 <= (x += SIDE_DX[newDir]) && x < gridWidth &&
                        0 <= (y += SIDE_DY[newDir]) && y < gridHeight && --safetyCount > 0) {
            data = cells[x][y];
            if ((data & TYPE_MASK) == LINE_JOIN_TYPE)
                for (DiagramRelation r : (Set<DiagramRelation>) markers.keySet()) {
                    EndMarker em = (EndMarker) markers.get(r);
                    if (em != null && em.x == x && em.y == y) {
                        if (!routedEdges.contains(r)) {
                            routedEdges.add(r);
                            collectEdges(em.x, em.y, em.dir);
                        }
                    }
                }
            if ((data & TYPE_MASK) == CROSS_TYPE)
                newDir = newDir;
            else
                newDir = (data >> TO_DIR_SHIFT) & DIR_MASK;
        }
        for (DiagramRelation r : (Set<DiagramRelation>) markers.keySet()) {
            EndMarker em = (EndMarker) markers.get(r);
            if (em != null && em.startX == x && em.startY == y) {
                if (!routedEdges.contains(r))
                    routedEdges.add(r);
            }
        }
    }


    /**
     * Looks one cell in dir, skipping crossings, and checks whether the cell found there points
     * back, meaning its from-direction is opposite to dir. If so it returns LINE_TYPE plus that
     * cell's selection, hover and reversed flags; otherwise it returns 0.
     */
    protected int linkageBits(int x, int y, int dir) {
        x += DX[dir];
        y += DY[dir];
        int data = cells[x][y];
        int result = 0;
        while ((data & TYPE_MASK) == CROSS_TYPE) {
            x += DX[dir];
            y += DY[dir];
            data = cells[x][y];
        }
        if ((data & (TYPE_MASK)) != 0 && (dir == OPPOSITE_DIR[(data >> FROM_DIR_SHIFT) & DIR_MASK])) {
            result = LINE_TYPE | (data & (SECOND_END_FLAG | FIRST_END_FLAG | REVERSED_FLAG));
        }
        return result;
    }

    /**
     * Only in a connected state; returns the first relation, in routing order, whose label box
     * contains the point, and reuses one LabelBounds for every test.
     */
    public DiagramRelation edgeAt(int mx, int my) {
        if (connectionState == ConnectionStatus.connectedAll || connectionState == ConnectionStatus.connectedSome) {
            LabelBounds lbd = new LabelBounds();
            for (DiagramRelation e : (Set<DiagramRelation>) markers.keySet()) {
                fillLabelBounds(lbd, e);
                if (lbd.contains(mx, my)) {
                    return e;
                }
            }
        }
        return null;
    }

    /**
     * Leaves bd reset when the relation has no route. The label sits near the start cell stored
     * as startX/startY, shifted back to diagram coordinates by the viewport origin. With a layout
     * cell size of 12, majorTicks is 6 and minorTicks is 4.
     */
    public void fillLabelBounds(LabelBounds bd, DiagramRelation e) {
        bd.reset();
        EndMarker marker = (EndMarker) markers.get(e);
        if (marker == null) return;
        String label = diagram.model.isUseAliases() ? e.getAlias() : e.getDisplayName();
        int majorTicks = DiagramModel.cellSize / 2;
        int minorTicks = DiagramModel.cellSize / 3;
        int x = marker.startX * DiagramModel.cellSize + minorTicks + diagram.model.getViewport().x;
        int y = marker.startY * DiagramModel.cellSize + minorTicks + diagram.model.getViewport().y;
        int fontWidth = AppConfig.foreignKeysFont.getFontMetrics().stringWidth(label);
        int fontHeight = AppConfig.foreignKeysFont.getLineHeight();
        // The label is offset by the start direction. With cellSize 12, right moves it 6 pixels
        // right, down moves it 8 right and 6 down, left places its right edge at the anchor, and
        // up leaves the anchor as it is.
        switch (marker.startDir) {
            case DIR_RIGHT:
                x += majorTicks;
                break;
            case DIR_DOWN:
                x += 2 * minorTicks;
                y += majorTicks;
                break;
            case DIR_LEFT:
                x -= AppConfig.foreignKeysFont.stringWidth(label);
                break;
        }
        bd.set(label, x, y, fontWidth, fontHeight, marker.startDir);
    }

}
