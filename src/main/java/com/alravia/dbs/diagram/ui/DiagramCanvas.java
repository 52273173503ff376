/*
 * Interactive Swing canvas that paints a database diagram of tables, columns, relations, callouts
 * and groups, and turns keyboard, mouse and wheel input into selection, hover highlighting,
 * zooming, panning, dragging, column reordering and foreign-key creation. Mouse positions are
 * converted to model coordinates with zoom and offsetX/offsetY, then hit-tested in a fixed order:
 * callouts, tables and columns, relation edges, groups. The field mode holds the current gesture.
 * A press records the anchor, a drag past a small threshold picks drag, panning, moveColumn or
 * lassoSelect, and the release commits the gesture and returns to view mode. Layout, size and
 * scroll position are recomputed in refreshLayout after zoom, resize or drag, and editing
 * decisions go to the abstract callbacks.
 */
package com.alravia.dbs.diagram.ui;

import com.jidesoft.swing.JidePopupMenu;
import com.alravia.dbs.diagram.model.Callout;
import com.alravia.dbs.diagram.model.Column;
import com.alravia.dbs.diagram.model.ColumnProvider;
import com.alravia.dbs.diagram.model.DiagramModel;
import com.alravia.dbs.diagram.model.DiagramNode;
import com.alravia.dbs.diagram.model.DiagramRelation;
import com.alravia.dbs.diagram.model.DiagramShape;
import com.alravia.dbs.diagram.model.Table;
import com.alravia.dbs.diagram.model.TableGroup;
import com.alravia.dbs.diagram.util.common.MouseUtils;
import com.alravia.dbs.diagram.util.print.PrintHelper;
import com.alravia.dbs.diagram.util.swing.UniqueArrayList;
import com.alravia.dbs.diagram.util.swing.cursor.Cursors;
import com.alravia.dbs.preferences.AppConfig;
import com.alravia.dbs.project.ui.frame.Workspace;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JToolTip;
import javax.swing.KeyStroke;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.SwingUtilities;

/**
 * Subclasses supply the workspace, the menu actions, the tooltip and read-only policy and the
 * model edits (moveColumn, createForeignKey, createFkFromTable). The canvas handles only geometry,
 * hit-testing and gesture state.
 */
abstract public class DiagramCanvas extends JComponent {

    protected final DiagramModel model;
    /**
     * Routes and paints relation edges. It also owns the routing grid size that getDiagramWidth
     * and getDiagramHeight scale by cellSize.
     */
    public final RepaintScheduler renderer = new RepaintScheduler(this);
    /**
     * Last pointer position, in model coordinates, as set by setMousePosition.
     */
    final Point mousePos = new Point();
    /**
     * Model-coordinate point where the current gesture started. A drag moves it to the pointer
     * after each step, so each translation is a delta from the previous event.
     */
    protected final Point anchorPoint = new Point();
    public final Selection selection = new Selection();
    /**
     * Items to draw highlighted under the pointer. It is rebuilt on every mouse move and is
     * separate from the persistent selection.
     */
    public final Selection hover = new Selection();
    /**
     * Maps each shape being dragged to a copy of its bounds. Only these copies move during a drag;
     * the shapes get the new bounds on release.
     */
    protected final HashMap dragOrigins = new HashMap();
    /**
     * A location of Integer.MIN_VALUE marks the lasso as inactive. The release handler resets it
     * to that value.
     */
    public final Rectangle lassoRect = new Rectangle(Integer.MIN_VALUE, Integer.MIN_VALUE, 0, 0);
    /**
     * Item hit at the last press, replaced by the item under the pointer at release.
     */
    protected ColumnProvider pressedItem;
    public ColumnProvider hoverItem;
    public ItemKind hoverPart;
    public final PrintHelper printer;
    /**
     * True while the pointer is inside the canvas or while a drag of shapes is in progress.
     */
    protected boolean hovering = true;
    protected Column selectedColumn;
    protected boolean flag = false;
    /**
     * When true, each column row starts with a checkbox strip, which shifts the index strip one
     * cell to the right in getColumnPart.
     */
    private boolean checkboxMode;
    double zoom = 1.0;
    protected ToolMode mode = ToolMode.view;
    /**
     * Pixel margin between the component origin and the diagram. It is non-zero only when the view
     * is wider or taller than the scaled diagram.
     */
    public int offsetX, offsetY;
    /**
     * Zoom anchor as a fraction from 0 to 1 of the scaled diagram width and height.
     */
    private double anchorX, anchorY;
    /**
     * Zoom anchor as a pixel distance from the top-left of the visible rectangle. Zooming keeps
     * the anchored diagram point at this spot.
     */
    protected double viewAnchorX, viewAnchorY;
    private boolean firstPaint = true;
    /**
     * Model bounds origin seen by the previous refreshLayout, used to shift the offsets when the
     * bounds move.
     */
    private int lastX, lastY;
    /**
     * snapshotHighlightItems keeps the relations highlighted at the previous repaint, so repaint
     * can also refresh relations that just lost their highlight. repaintList is scratch space for
     * that repaint.
     */
    private final List snapshotHighlightItems = new UniqueArrayList(), repaintList = new UniqueArrayList();
    Popup popup;
    /**
     * Running scroll animation from scrollToItem. It is stopped before a new one starts, so only
     * one runs at a time.
     */
    private ZoomAnimation scrollAnimation;

    public abstract Workspace getWorkspace();

    public DiagramModel getModel() {
        return model;
    }

    public DiagramCanvas(final DiagramModel diagramModel, boolean checkboxMode) {
        model = diagramModel;
        this.checkboxMode = checkboxMode;
        printer = new PrintHelper(this, true);
        final InputMap inputMap = getInputMap();

        // The DELETE stroke is only bound to an action name here; whether it does anything depends
        // on an action registered under that name elsewhere.
        inputMap.put(KeyStroke.getKeyStroke("ctrl C"), "COPY");
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "DELETE");
        final ActionMap actionMap = getActionMap();
        actionMap.put("COPY", new CopyDiagramAction(this));

        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "DOWN");
        actionMap.put("DOWN", new CycleSelectionAction(this, false));
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "UP");
        actionMap.put("UP", new CycleSelectionAction(this, true));

        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), "RIGHT");
        // Right arrow opens the context menu for the keyboard-selected column. With no column,
        // showContextMenu gets null, finds no table and shows nothing.
        actionMap.put("RIGHT", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                showContextMenu(getSelectedColumn());
            }
        });
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "SELECT");
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0), "SELECT");
        // Enter and Space act on the keyboard-selected column. In checkbox mode they flip its
        // checkbox, otherwise they add it to the selection.
        actionMap.put("SELECT", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                final Column col = getSelectedColumn();
                if (col != null) {
                    if (isCheckboxMode()) {
                        col.setSelected(!col.isSelected());
                    } else {
                        selection.add(getSelectedColumn());
                    }
                    repaint();
                }
            }
        });

        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_DOWN_MASK), "SELECT_ALL");
        // The selection is cleared first and then filled with each node's table, so callouts and
        // relations drop out of it.
        actionMap.put("SELECT_ALL", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                selection.clear();
                for (DiagramNode node : getModel().nodes) {
                    selection.add(node.getTable());
                }
                DiagramCanvas.this.repaint();
            }
        });
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "Escape");
        actionMap.put("Escape", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                hideTip();
            }
        });

        // Ctrl+wheel zooms around the pointer. Each wheel unit changes the zoom by 1/90; for
        // example, getUnitsToScroll() of 3 lowers it by about 0.033. Any other wheel event goes to
        // the parent, so an enclosing scroll pane still scrolls.
        addMouseWheelListener(new MouseWheelListener() {
            public void mouseWheelMoved(MouseWheelEvent e) {
                if (e.isControlDown()) {
                    mode = ToolMode.zoom;
                    setZoomAnchor(e);
                    zoomAtAnchor(getZoom() - e.getUnitsToScroll() / 90.0);
                } else {
                    getParent().dispatchEvent(e);
                }
            }
        });

        putClientProperty("JDesktopPane.dragMode", "outline");
        this.setFocusable(true);

        // Showing or resizing the canvas changes the visible rectangle, which refreshLayout needs
        // for the offsets and preferred size.
        addComponentListener(new ComponentAdapter() {
            public void componentShown(ComponentEvent e) {
                refreshLayout();
            }

            public void componentResized(ComponentEvent e) {
                refreshLayout();
            }

        });

        addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent e) {
                hovering = true;
                updateSelectionUi();
            }

            // Leaving the canvas drops the tooltip, popup and hover highlight, so nothing stays
            // lit for a pointer that is gone.
            public void mouseExited(MouseEvent e) {
                hovering = false;
                setToolTipText(null);
                hideTip();
                hover.clear();
                repaint();
            }

            // A press first finishes any gesture still in progress, as if the mouse had been
            // released here. It then records the anchor in model coordinates and the zoom anchor
            // in view coordinates before hit-testing.
            public void mousePressed(MouseEvent e) {
                hideTip();
                updateSelectionUi();
                setSelectedColumn(null);
                if (mode != ToolMode.view) {
                    mouseReleased(e);
                }
                requestFocus();
                setMousePosition(e.getX(), e.getY(), true);
                setZoomAnchor(e);

                pressedItem = getItemAt(mousePos);
                // Selection rules: pressing empty space clears everything. Pressing an unselected
                // item replaces the selection, or adds to it with Shift or Ctrl. Ctrl-pressing a
                // selected item toggles it.
                if (pressedItem == null) {
                    selection.clear();
                    hover.clear();
                } else if (!selection.items.contains(pressedItem)) {
                    if (!e.isShiftDown() && !e.isControlDown()) {
                        selection.clear();
                    }
                    selection.add(pressedItem);
                } else if (e.isControlDown()) {
                    selection.toggle(pressedItem);
                }

                mode = ToolMode.view;
                // Alt+press starts a zoom gesture; the drag handler then scales by vertical
                // movement from the pressed point.
                if (e.isAltDown()) {
                    mode = ToolMode.zoom;
                }

                repaint();
            }

            public void mouseReleased(MouseEvent e) {
                Cursors.setCursorIfChanged(DiagramCanvas.this, Cursors.defaultCursor);
                setMousePosition(e.getX(), e.getY(), true);

                // The item from the press is kept as the drag source, and pressedItem becomes the
                // drop target under the release point.
                final ColumnProvider draggedItem = pressedItem;
                pressedItem = getItemAt(mousePos);

                switch (mode) {
                    case drag:
                        // Commits the drag by copying each moved rectangle back into its shape.
                        // Routing is then rebuilt for the new positions, and onDragFinished lets
                        // subclasses react.
                        for (DiagramShape node : (Set<DiagramShape>) dragOrigins.keySet()) {
                            node.setBounds((Rectangle) dragOrigins.get(node));
                        }
                        dragOrigins.clear();
                        hovering = false;
                        refreshLayout();
                        mode = ToolMode.view;
                        rebuild();
                        repaint();
                        onDragFinished();
                        break;
                    case view:
                        // In view mode a right-button release opens the context menu through
                        // onRightClick instead of selecting.
                        if (isRightButton(e)) {
                            onRightClick(e);
                            break;
                        }
                        // The column clicked becomes the keyboard-selected column. Its horizontal
                        // position picks the part (checkbox, index, foreign key or name) and so
                        // the callback that is run.
                        if (pressedItem instanceof Column) {
                            Column column = (Column) pressedItem;
                            setSelectedColumn(column);
                            if (MouseUtils.isNotRightButton(e)) {
                                // Checkbox, add to index and foreign key clicked.
                                ItemKind columnPart = getColumnPart(column, mousePos);
                                switch (columnPart) {
                                    case checkbox: {
                                        column.setSelected(!column.isSelected());
                                        repaint();
                                        refreshModel();
                                        break;
                                    }
                                    case column: {
                                        // A double click on the column name runs onItemClick; a
                                        // single click goes to onColumnPartClick with the column
                                        // part.
                                        if (e.getClickCount() == 2) {
                                            onItemClick(column, e);
                                            break;
                                        } else {
                                            onColumnPartClick(column, e, ItemKind.column);
                                        }
                                        break;
                                    }
                                    case fk: {
                                        onColumnPartClick(column, e, ItemKind.fk);
                                        break;
                                    }
                                    case index: {
                                        onColumnPartClick(column, e, ItemKind.index);
                                        break;
                                    }

                                }
                            }
                        } else if (pressedItem instanceof Table || pressedItem instanceof Callout
                                || pressedItem instanceof DiagramRelation || pressedItem instanceof TableGroup) {
                            // A double click opens the item. Tables, callouts and relations also
                            // notify onItemSelect, which groups do not.
                            if (e.getClickCount() == 2) {
                                onItemClick(pressedItem, e);
                            }
                            if (pressedItem instanceof Table || pressedItem instanceof Callout || pressedItem instanceof DiagramRelation) {
                                onItemSelect(e);
                            }
                        } else if (pressedItem == null && !isRightButton(e)) {
                            selection.clear();
                        }
                        break;
                    case moveColumn:
                        // Reordering needs a drop on a column different from the dragged one. The
                        // target column's table is passed, and rebuild reroutes edges afterwards.
                        if (pressedItem instanceof Column && draggedItem instanceof Column && draggedItem != pressedItem) {
                            Column toColumn = (Column) pressedItem;
                            moveColumn(toColumn.getTable(), (Column) draggedItem, toColumn);
                            rebuild();
                        }
                        break;
                    case createFk:
                        // Dropping a dragged column on another column links the two directly.
                        // Dropping it on a table lets createFkFromTable pick the link.
                        if (draggedItem instanceof Column && draggedItem != pressedItem) {
                            Column fromColumn = (Column) draggedItem;
                            if (pressedItem instanceof Column) {
                                createForeignKey(fromColumn, (Column) pressedItem);
                            } else if (pressedItem instanceof Table) {
                                createFkFromTable((Table) pressedItem, fromColumn);
                            }
                        }
                        break;
                }
                // The lasso is hidden and the layout refreshed after every release, whatever the
                // mode was.
                lassoRect.setLocation(Integer.MIN_VALUE, Integer.MIN_VALUE);
                refreshLayout();
                mode = ToolMode.view;
            }

        });
        addMouseMotionListener(new MouseMotionListener() {
            public void mouseDragged(MouseEvent e) {
                setMousePosition(e.getX(), e.getY(), false);
                final Rectangle r = getVisibleRect();

                if (mode == ToolMode.view) {
                    // Ignores drags shorter than 8 model units of Manhattan distance, so a
                    // slightly shaky click is not treated as a drag. For example, a 5 by 2 move
                    // sums to 7 and is ignored.
                    if (Math.abs(mousePos.x - anchorPoint.x) + Math.abs(mousePos.y - anchorPoint.y) < 8) {
                        return;
                    }
                    if (pressedItem instanceof Table || pressedItem instanceof Callout) {
                        if (pressedItem != null) {
                            selection.add(pressedItem);
                        } else {
                            selection.clear();
                        }
                    }
                    // Picks the gesture once: the right button pans, a selected table or callout
                    // or any group moves shapes, a column starts reordering, and anything else
                    // draws a lasso.
                    if (isRightButton(e)) {
                        mode = ToolMode.panning;
                        Cursors.setCursorIfChanged(DiagramCanvas.this, Cursors.handCursor);
                    } else if (selection.tables.contains(pressedItem) || selection.callouts.contains(pressedItem) || pressedItem instanceof TableGroup) {
                        dragOrigins.clear();
                        ArrayList<DiagramShape> movedShapes = new ArrayList<DiagramShape>();
                        // Dragging a group moves its member nodes. The group itself is added to
                        // movedShapes so that callouts pointing at it are collected too.
                        if (pressedItem instanceof TableGroup) {
                            for (DiagramNode tableNode : ((TableGroup) pressedItem).getNodes()) {
                                dragOrigins.put(tableNode, new Rectangle(tableNode.getBounds()));
                            }
                            movedShapes.add((TableGroup) pressedItem);
                        } else if (pressedItem instanceof Callout) {
                            dragOrigins.put(pressedItem, new Rectangle(((Callout) pressedItem).getBounds()));
                        } else {
                            // Dragging a selected table moves the node of every selected item's
                            // table. Items without a node are skipped.
                            for (ColumnProvider cf : selection.items) {
                                DiagramNode node = model.findNode(cf.getTable());
                                if (node != null) {
                                    dragOrigins.put(node, new Rectangle(node.getBounds()));
                                }
                            }
                        }
                        movedShapes.addAll(dragOrigins.keySet());
                        // Callouts whose target is a moved shape travel with it. An existing entry
                        // is not overwritten, so a callout already being dragged keeps its own
                        // rectangle.
                        for (DiagramShape o : movedShapes) {
                            for (Callout callout : model.callouts) {
                                if (callout.target == o && !dragOrigins.containsKey(callout)) {
                                    dragOrigins.put(callout, new Rectangle(callout.getBounds()));
                                }
                            }
                        }
                        hovering = true;
                        mode = ToolMode.drag;
                        Cursors.setCursorIfChanged(DiagramCanvas.this, Cursors.moveCursor);

                    } else if (pressedItem instanceof Column) {
                        mode = ToolMode.moveColumn;
                        Cursors.setCursorIfChanged(DiagramCanvas.this, Cursors.reorderCursor);
                    } else {
                        mode = ToolMode.lassoSelect;
                    }
                }
                switch (mode) {
                    case drag:
                        // Moves every rectangle by the pointer delta since the last event, then
                        // moves the anchor to the pointer. For example, an anchor at (100,50) and
                        // a pointer at (104,47) shift each rectangle by (4,-3).
                        for (DiagramShape n : (Set<DiagramShape>) dragOrigins.keySet()) {
                            ((Rectangle) dragOrigins.get(n)).translate(mousePos.x - anchorPoint.x,
                                    mousePos.y - anchorPoint.y);
                        }
                        anchorPoint.setLocation(mousePos);
                        refreshLayout();
                        break;
                    case moveColumn:
                        final DiagramNode table = getTableAt(mousePos);
                        // A column drag becomes foreign-key creation once the pointer is over a
                        // table other than the dragged column's own table. Until then it stays a
                        // reorder within that table.
                        if (table != null && (!(pressedItem instanceof Column) || pressedItem.getTable() != table.getTable())) {
                            mode = ToolMode.createFk;
                            Cursors.setCursorIfChanged(DiagramCanvas.this, Cursors.foreignKeyCursor);
                        }
                        break;
                    case createFk:
                        hover.clear();
                        final DiagramNode targetNode = getTableAt(mousePos);
                        if (targetNode != null) {
                            final Column column = getColumnAt(targetNode, mousePos);
                            // Highlights both ends of the link being drawn, the hovered target
                            // column and the dragged column.
                            if (column != null && column != pressedItem) {
                                hoverItem = column;

                                hover.add(column);
                                hover.add(pressedItem);
                            }
                        }
                        repaint();
                        break;
                    case zoom:
                        // d is how far the pointer is above the press point inside the viewport.
                        // atan keeps each step below about 1.57 times the zoom before the division
                        // by 1.56. For example, d = 50 gives atan(1) ≈ 0.785, so the zoom grows by
                        // about half of itself on that event.
                        final double d = viewAnchorY - (e.getY() - r.y);
                        zoomAtAnchor(getZoom() + Math.atan(d * 0.02) * getZoom() / 1.56);
                        break;
                    case panning:
                        // The viewport moves opposite to the pointer, with the model-unit delta
                        // scaled by zoom back to pixels.
                        final Rectangle r2 = new Rectangle((int) (r.x + (anchorPoint.x - mousePos.x) * zoom),
                                (int) (r.y + (anchorPoint.y - mousePos.y) * zoom), r.width, r.height);
                        scrollRectToVisible(r2);
                        break;
                    case lassoSelect:
                        // The lasso is normalised so the rectangle is valid whichever way the
                        // pointer moved from the anchor.
                        final int x1 = Math.min(anchorPoint.x, mousePos.x), x2 = Math.max(anchorPoint.x, mousePos.x), y1 = Math.min(anchorPoint.y, mousePos.y), y2 = Math.max(anchorPoint.y,
                                mousePos.y);
                        lassoRect.setBounds(x1, y1, x2 - x1, y2 - y1);
                        // The selection is rebuilt from scratch on every drag event. Shrinking the
                        // lasso therefore drops items that fall outside it.
                        selection.clear();
                        final Rectangle tmp = new Rectangle();
                        for (DiagramNode node : model.nodes) {
                            tmp.setBounds(node.getBounds());
                            // Only the top band of a table, two column-font lines high, must lie
                            // inside the lasso, so the lasso need not cover tall tables
                            // completely.
                            tmp.height = AppConfig.columnsFont.getLineHeight() * 2;
                            if (lassoRect.contains(tmp)) {
                                selection.toggle(node.getTable());
                            }
                        }
                        for (Callout callout : model.callouts) {
                            if (lassoRect.contains(callout.getBounds())) {
                                selection.toggle(callout);
                            }
                        }
                        repaint();
                }
                // While something is pressed and the pointer is outside the visible area, the
                // viewport steps 10 pixels toward it. Only one direction is taken per event,
                // checked in the order left, top, right, bottom.
                if (pressedItem != null && !r.contains(e.getX() - offsetX, e.getY() - offsetY)) {
                    int scrollX = 0, scrollY = 0;
                    if ((e.getX() - offsetX) < r.x) {
                        scrollX = -10;
                    } else if ((e.getY() - offsetY) < r.y) {
                        scrollY = -10;
                    } else if ((e.getX() - offsetX) > (r.x + r.width)) {
                        scrollX += 10;
                    } else if ((e.getY() - offsetY) > (r.y + r.height)) {
                        scrollY += 10;
                    }
                    r.translate(scrollX, scrollY);
                    scrollRectToVisible(r);
                }
            }

            // Recomputes the hover set from scratch on each move. The columns of selected
            // relations are added first, so they stay lit while the pointer is elsewhere.
            public void mouseMoved(MouseEvent e) {
                hideTip();
                setMousePosition(e.getX(), e.getY(), false);
                Cursors.setCursorIfChanged(DiagramCanvas.this, Cursors.handCursor);
                dragOrigins.clear();
                hovering = false;
                hover.clear();
                for (DiagramRelation relation : selection.relations) {
                    for (Object column : relation.getSourceColumns()) {
                        hover.add((Column) column);
                    }
                    for (Object column : relation.getTargetColumns()) {
                        hover.add((Column) column);
                    }
                }
                hoverItem = null;
                hoverPart = ItemKind.column;
                Callout callout;
                // A callout under the pointer takes precedence over tables and is highlighted
                // together with its source.
                if ((callout = getLinkAt(mousePos)) != null) {
                    hover.add(callout);
                    hover.add(callout.source);

                } else {
                    DiagramNode nodeAt;
                    if ((nodeAt = getTableAt(mousePos)) != null) {
                        Column hoverColumn = getColumnAt(nodeAt, mousePos);
                        if (hoverColumn != null) {
                            hover.add(hoverColumn);
                            hoverItem = hoverColumn;
                            hoverPart = getColumnPart(hoverColumn, mousePos);
                            // Highlights relations that end at the hovered column and, unless a
                            // relation is hidden, the source columns at their far end. The loop
                            // below does the same for relations starting at the column.
                            for (DiagramRelation relation : (List<DiagramRelation>) hoverColumn.getTable().getIncomingRelations()) {
                                if (relation.getTargetColumns().contains(hoverColumn)) {
                                    hover.add(relation);
                                    if (!relation.isHidden()) {
                                        for (Object column : relation.getSourceColumns()) {
                                            hover.add((Column) column);
                                        }
                                    }
                                }
                            }
                            for (DiagramRelation dr : (List<DiagramRelation>) hoverColumn.getTable().getOutgoingRelations()) {
                                if (dr.getSourceColumns().contains(hoverColumn)) {
                                    hover.add(dr);
                                    if (!dr.isHidden()) {
                                        for (Object column : dr.getTargetColumns()) {
                                            hover.add((Column) column);
                                        }
                                    }
                                }
                            }
                            if (!isToolTipBlocked()) {
                                // The tooltip follows the column part under the pointer. A
                                // checkbox part has no case, so the tooltip is left as it was.
                                switch (hoverPart) {
                                    case column:
                                        setToolTipText(TooltipText.columnTooltip(hoverColumn));
                                        break;
                                    case fk:
                                        setToolTipText(TooltipText.foreignKeyTooltip(hoverColumn));
                                        break;
                                    case index:
                                        setToolTipText(TooltipText.indexTooltip(hoverColumn));
                                        break;

                                }
                            }
                        } else {
                            hover.add(nodeAt.getTable());
                            hoverItem = nodeAt.getTable();
                            if (!isToolTipBlocked()) {
                                setToolTipText(TooltipText.tableTooltip(nodeAt.getTable()));
                            }
                        }
                    } else {
                        setToolTipText(null);
                        // Edges are hit-tested only above 40% zoom. The point is shifted by the
                        // model bounds origin because getEdgesAt takes coordinates relative to it.
                        if (getZoom() > 0.4) {
                            final List hovers = renderer.getEdgesAt(mousePos.x - model.getBounds().x, mousePos.y - model.getBounds().y);
                            for (DiagramRelation relation : (List<DiagramRelation>) hovers) {
                                hover.add(relation);
                                for (Object column : relation.getSourceColumns()) {
                                    hover.add((Column) column);
                                }
                                for (Object column : relation.getTargetColumns()) {
                                    hover.add((Column) column);
                                }
                            }
                            // A tooltip is shown only when exactly one relation is hovered; with
                            // none or several, the cursor goes back to default.
                            if (hover.relations.size() == 1) {
                                if (!isToolTipBlocked()) {
                                    setToolTipText(TooltipText.relationTooltip(hover.relations.get(0)));
                                }
                            } else {
                                Cursors.setCursorIfChanged(DiagramCanvas.this, Cursors.defaultCursor);
                            }
                        }
                    }
                }
                repaint();
            }
        });

    }

    /**
     * Returns the item's rectangle in view pixels, or null for other item types or items without a
     * node. For a column, the row is found from its index in the table's column list below the
     * header.
     */
    public Rectangle getItemBounds(ColumnProvider cf) {
        if (cf instanceof Table) {
            Table table = (Table) cf;
            DiagramNode node = model.findNode(table);
            if (node != null) {
                return new Rectangle(toViewX(node.getBounds().x), toViewY(node.getBounds().y), (int) (zoom * node.getBounds().width), (int) (zoom * node.getBounds().height));
            }
        } else if (cf instanceof Column) {
            Column column = (Column) cf;
            Table table = column.getTable();
            final DiagramNode node = model.findNode(table);
            if (node != null) {
                final Rectangle r = new Rectangle();
                int idx = table.getColumns().indexOf(column);
                final double yo = AppConfig.columnsFont.getLineHeight();
                // Column rows start below the header, one column-font height down, and advance by
                // cellSize per column index.
                r.setBounds(toViewX(node.getBounds().x), toViewY((int) (node.getBounds().y + yo + DiagramModel.cellSize * idx)),
                        (int) (zoom * node.getBounds().width), (int) (zoom * DiagramModel.cellSize));
                return r;
            }
        }
        return null;
    }

    /**
     * Returns the top-right corner of the item's view rectangle, converted back to model
     * coordinates.
     */
    public Point getItemLocation(ColumnProvider cf) {
        Rectangle r = getItemBounds(cf);
        if (r != null) {
            return new Point((int) toModelX(r.x + r.width), (int) toModelY(r.y));
        }
        return null;
    }

    public boolean isRightButton(MouseEvent e) {
        return (e.getModifiers() & MouseEvent.BUTTON3_MASK) != 0;
    }

    public void scrollToSelectedTable() {
        final DiagramNode selected = model.getSelectedNode();
        if (selected != null) {
            scrollToItem(selected.getTable());
        }
    }

    /**
     * The item is reduced to its table, which becomes the only selection. The view scrolls only if
     * the table's node is not fully visible, and then centres it horizontally with its top one
     * sixth of the viewport height below the top edge.
     */
    public void scrollToItem(ColumnProvider table) {
        table = table.getTable();
        if (table != null) {
            selection.clear().add(table);
            final Rectangle r = getVisibleRect();

            DiagramNode nodeAt = model.findNode((Table) table);
            if (nodeAt != null) {
                if (!r.contains(toViewX(nodeAt.getBounds().x), toViewY(nodeAt.getBounds().y), nodeAt.getBounds().getWidth() * zoom, nodeAt.getBounds().getHeight() * zoom)) {
                    final Rectangle r2 = new Rectangle(toViewX(nodeAt.getBounds().getX() + nodeAt.getBounds().getWidth() / 2) - r.width / 2,
                            toViewY(nodeAt.getBounds().getY()) - r.height / 6, r.width, r.height);

                    if (scrollAnimation != null) {
                        scrollAnimation.stop();
                    }
                    scrollAnimation = new ZoomAnimation(this, r2);
                }
            }
        }
    }

    /**
     * Records where the event hit as a fraction of the scaled diagram, clamped to 0 to 1, with 0.5
     * when the diagram has no size yet. It also records the offset of the hit inside the viewport,
     * and refreshLayout later uses both to keep that point still.
     */
    protected void setZoomAnchor(final MouseEvent e) {
        final Rectangle source = getVisibleRect();
        final int w = (int) (getDiagramWidth() * zoom), h = (int) (getDiagramHeight() * zoom);
        anchorX = w > 0 ? (e.getX() - offsetX) / (double) w : 0.5d;
        anchorY = h > 0 ? (e.getY() - offsetY) / (double) h : 0.5d;
        anchorX = Math.max(0, anchorX);
        anchorY = Math.max(0, anchorY);
        anchorX = Math.min(1, anchorX);
        anchorY = Math.min(1, anchorY);
        viewAnchorX = e.getX() - source.x;
        viewAnchorY = e.getY() - source.y;
    }

    /**
     * Keeps the diagram laid out under the current zoom. It sets the offsets, then on the event
     * thread sets the preferred size and, in zoom mode, scrolls so the anchored point stays at the
     * same place in the viewport.
     */
    public void refreshLayout() {
        final Rectangle source = getVisibleRect();
        final Rectangle built = model.getBounds();

        // Until the component has a real visible size, the zoom anchor cannot be placed, so the
        // first successful call centres it.
        if (firstPaint && source.width > 0 && source.height > 0) {
            viewAnchorX = source.width / 2d;
            viewAnchorY = source.height / 2d;
            anchorX = anchorY = 0.5d;
            firstPaint = false;
        }

        // Pixel position of the anchored diagram point at the new zoom. It is computed now, so the
        // later scroll uses this zoom and anchor.
        final double lockX = anchorX * getDiagramWidth() * zoom;
        final double lockY = anchorY * getDiagramHeight() * zoom;
        // Shifts the margin by how far the model bounds origin moved, then clamps it to the free
        // space. For example, with a view 800 wide, bounds 500 wide, offset 100 and the origin
        // moving from 0 to -40, the offset becomes 60. A diagram wider than the view gets 0.
        offsetX = Math.max(0, Math.min(source.width - built.width, offsetX + built.x - lastX));
        offsetY = Math.max(0, Math.min(source.height - built.height, offsetY + built.y - lastY));
        lastX = built.x;
        lastY = built.y;
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                setPreferredSize(new Dimension((int) (getDiagramWidth() * zoom + offsetX), (int) (getDiagramHeight() * zoom + offsetY)));
                revalidate();
                if (mode == ToolMode.zoom) {
                    scrollRectToVisible(new Rectangle((int) (lockX - viewAnchorX), (int) (lockY - viewAnchorY), (int) source.getWidth(), (int) source.getHeight()));
                }
                DiagramCanvas.this.repaint();
            }
        });
    }

    /**
     * Before painting, end flags are updated on relations highlighted now and on those highlighted
     * at the previous repaint, so lost highlights are cleared. The null check covers calls made
     * before field initializers have run, such as from a superclass constructor.
     */
    public void repaint() {
        if (repaintList != null) {
            repaintList.clear();
            repaintList.addAll(snapshotHighlightItems);
            repaintList.addAll(selection.relations);
            repaintList.addAll(hover.relations);
            for (DiagramRelation relation : (List<DiagramRelation>) repaintList) {
                renderer.updateEndFlags(relation);
            }
            repaintList.clear();

            snapshotHighlightItems.clear();
            snapshotHighlightItems.addAll(selection.relations);
            snapshotHighlightItems.addAll(hover.relations);
        }
        super.repaint();
    }

    final private DiagramUI diagramUi = new DiagramUI();

    /**
     * Routing is cancelled before the model bounds are recomputed. The painter state is then reset
     * and reconnection restarts for the new bounds.
     */
    public void rebuild() {
        renderer.cancelRouting();
        model.updateBounds();
        diagramUi.reset();
        renderer.startReconnect();
        repaint();
    }

    public double getZoom() {
        return zoom;
    }

    /**
     * Zooms around the centre of the visible area by anchoring there first, unlike the
     * pointer-anchored wheel and Alt+drag paths.
     */
    public void setZoom(final double zoom) {
        final Rectangle source = getVisibleRect();

        viewAnchorX = source.getWidth() / 2d;
        viewAnchorY = source.getHeight() / 2d;
        anchorX = (source.getX() + source.getWidth() / 2d - offsetX) / (getDiagramWidth() * this.zoom);
        anchorY = (source.getY() + source.getHeight() / 2d - offsetY) / (getDiagramHeight() * this.zoom);
        zoomAtAnchor(zoom);
    }

    /**
     * Zooms around the anchor set by setZoomAnchor; Ctrl+wheel and Alt+drag use it.
     */
    private void zoomAtAnchor(final double zoom) {
        // The zoom is clamped to 0.001 through 100.
        this.zoom = Math.min(100, Math.max(0.001d, zoom));
        refreshLayout();
    }

    /**
     * Among nodes containing the point, a later node replaces the one found so far only when
     * nothing was found yet or the found node reports isPriority.
     */
    public DiagramNode getTableAt(final Point p) {
        DiagramNode out = null;
        for (DiagramNode node : model.nodes) {
            if (node.getBounds().contains(p)) {
                if (out == null || out.isPriority()) {
                    out = node;
                }
            }
        }
        return out;
    }

    /**
     * When callouts overlap, the last one in the model list that contains the point wins.
     */
    public Callout getLinkAt(final Point p) {
        Callout out = null;
        for (Callout callout : model.callouts) {
            if (callout.getBounds().contains(p)) {
                out = callout;
            }
        }
        return out;
    }

    /**
     * Returns null above the second row or below the last column row. For example, a point 2.5
     * cells below the table top gives index 0, the first column, while a point 1.5 cells down
     * gives -1 and no column.
     */
    public Column getColumnAt(final DiagramNode table, final Point p) {
        if (table.getBounds().contains(p)) {
            final double tableTop = table.getBounds().getY();
            final int tabColCount = table.getColumns().size();
            if (p.y < tableTop + DiagramModel.cellSize || p.y > tableTop + (tabColCount + 2) * DiagramModel.cellSize) {
                return null;
            }
            // the first two rows of a table are not columns
            int idx = (int) ((p.y - tableTop) / DiagramModel.cellSize) - 2;
            if (idx > -1 && idx < table.getColumns().size()) {
                return (Column) table.getColumns().get(idx);
            }
        }
        return null;
    }

    /**
     * When groups overlap, the first group in the model list that contains the point wins.
     */
    public TableGroup getGroupAt(Point p) {
        for (TableGroup tableGroup : model.groups) {
            if (tableGroup.getBounds().contains(p)) {
                return tableGroup;
            }
        }
        return null;
    }

    public abstract void updateSelectionUi();

    public ColumnProvider getPressedItem() {
        return pressedItem;
    }

    public Column getSelectedColumn() {
        return selectedColumn;
    }

    /**
     * Choosing a non-null column hides any tooltip and refreshes the selection UI; clearing it
     * does neither.
     */
    public void setSelectedColumn(final Column selectedColumn) {
        this.selectedColumn = selectedColumn;
        if (selectedColumn != null) {
            hideTip();
            updateSelectionUi();
        }
    }

    /**
     * Shows the column tooltip as a popup at screen coordinates, 3 pixels right of and 20 pixels
     * below the column row. The popup is kept so hideTip can close it.
     */
    public void showColumnTip() {
        final JToolTip t = createToolTip();
        final PopupFactory f = PopupFactory.getSharedInstance();
        t.setTipText(TooltipText.columnTooltip(selectedColumn));
        Rectangle r = getItemBounds(selectedColumn);
        if (r != null) {
            popup = f.getPopup(this, t, getLocationOnScreen().x + r.x + r.width + 3, getLocationOnScreen().y + r.y + r.height + 20);
            popup.show();
        }
    }

    /**
     * Clears the tooltip text, runs a "hideTip" action if the action map has one, and closes any
     * popup from showColumnTip.
     */
    private void hideTip() {
        setToolTipText(null);
        final Action hider = getActionMap().get("hideTip");
        if (hider != null) {
            hider.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "hideTip", EventQueue.getMostRecentEventTime(), 0));
        }
        if (popup != null) {
            popup.hide();
            popup = null;
        }
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public boolean isFlag() {
        return flag;
    }

    /**
     * Answers from the hover set, so the result follows the pointer rather than the persistent
     * selection.
     */
    public boolean isSelected(ColumnProvider f) {
        return hover.items.contains(f);
    }

    public boolean isCheckboxMode() {
        return checkboxMode;
    }

    /**
     * Looks up the column's node to find the strip edges in model coordinates, so p must be in
     * model coordinates too.
     */
    public ItemKind getColumnPart(Column col, Point p) {
        DiagramNode node = model.findNode(col.getTable());
        if (isCheckboxMode()) {
            // In checkbox mode the first cellSize-wide strip is the checkbox and the second is
            // the index marker. Otherwise the first strip is the index marker. The last strip is
            // always the foreign key marker, and the rest is the column.
            if (p.x < node.getBounds().x + DiagramModel.cellSize) {
                return ItemKind.checkbox;
            } else if (p.x < node.getBounds().x + 2 * DiagramModel.cellSize) {
                return ItemKind.index;
            }
        } else {
            if (p.x < node.getBounds().x + DiagramModel.cellSize) {
                return ItemKind.index;
            }
        }
        if (p.x > node.getBounds().x + node.getBounds().width - DiagramModel.cellSize) {
            return ItemKind.fk;
        }
        return ItemKind.column;
    }

    /**
     * Cancels routing and recomputes bounds before calling rebuild, which repeats both steps
     * before resetting the painter.
     */
    public void reload() {
        renderer.cancelRouting();
        model.updateBounds();
        rebuild();
    }

    /**
     * Hit-test order: callouts, then tables and columns, then routed edges, then the edge lookup
     * by raw point, then groups. A hit callout or node is brought to the front. When several
     * routed edges are hit, null is returned and the later lookups are skipped.
     */
    private ColumnProvider getItemAt(final Point mousePos) {
        Callout callout = getLinkAt(mousePos);
        if (callout != null) {
            model.bringToFront(callout);
            return callout;
        }
        DiagramNode node = getTableAt(mousePos);
        if (node != null) {
            model.bringNodeToFront(node);
            Column column = getColumnAt(node, mousePos);
            return column != null ? column : node.getTable();
        }
        List<DiagramRelation> relations = renderer.getEdgesAt(mousePos.x - model.getBounds().x, mousePos.y - model.getBounds().y);
        if (!relations.isEmpty()) {
            return relations.size() == 1 ? relations.get(0) : null;
        }
        DiagramRelation dr = renderer.edgeAt(mousePos.x, mousePos.y);
        if (dr != null) {
            return dr;
        }
        return getGroupAt(mousePos);
    }

    abstract public void onColumnPartClick(Column column, MouseEvent e, ItemKind part);

    abstract public void onItemClick(ColumnProvider item, MouseEvent e);

    abstract public void onRightClick(MouseEvent e);

    abstract public void onItemSelect(MouseEvent e);

    /**
     * View pixels to model units. For example, with zoom 2, offsetX 10 and bounds x of -100, pixel
     * 210 maps to 0; toViewX maps 0 back to 210.
     */
    public double toModelX(int x) {
        return (x - offsetX) / zoom + getModel().getBounds().x;
    }

    public double toModelY(int y) {
        return (y - offsetY) / zoom + getModel().getBounds().y;
    }

    public int toViewX(double x) {
        return (int) ((x - model.getBounds().x) * zoom + offsetX);
    }

    public int toViewY(double y) {
        return (int) ((y - model.getBounds().y) * zoom + offsetY);
    }

    /**
     * Until the first refreshLayout has seen a real visible size, every paint retries it so the
     * initial zoom anchor gets centred.
     */
    public void paintComponent(Graphics g) {
        if (firstPaint) {
            refreshLayout();
        }
        diagramUi.paint(g, this);
    }

    /**
     * Opens a popup menu of the actions for the item's table and column at the item's top-right
     * corner. A null provider or one without a table shows nothing.
     */
    public void showContextMenu(ColumnProvider provider) {
        Table table = provider != null ? provider.getTable() : null;
        Column column = provider instanceof Column ? (Column) provider : null;
        Rectangle r = getItemBounds(provider);
        if (r != null) {
            anchorPoint.setLocation(r.x + r.width, r.y);
        }
        if (table != null) {
            JidePopupMenu menu = new JidePopupMenu();
            for (Object a : getMenuActions(table, column)) {
                menu.add((Action) a);
            }
            r = getItemBounds(provider);
            if (r != null) {
                menu.show(this, r.x + r.width, r.y);
            }
        }
    }

    public abstract void refreshModel();

    public abstract boolean isToolTipBlocked();

    public abstract List getMenuActions(Table table, Column column);

    public int getDiagramWidth() {
        // The diagram size is counted in routing grid cells of cellSize each.
        return renderer.gridWidth * DiagramModel.cellSize;
    }

    /**
     * Height counts routing grid rows of cellSize each.
     */
    public int getDiagramHeight() {
        return renderer.gridHeight * DiagramModel.cellSize;
    }

    /**
     * Called when a column is dragged and dropped on another column.
     *
     * @param table      the table of the column where it was dropped
     * @param fromColumn the column where the drag started
     * @param toColumn   the column where it was dropped.
     */
    public abstract void moveColumn(Table table, Column fromColumn, Column toColumn);

    public abstract void createFkFromTable(Table table, Column toColumn);

    public abstract void createForeignKey(Column column, Column referencedColumn);

    private boolean interactive = true;

    public void setInteractive(boolean enabled) {
        interactive = enabled;
    }

    public boolean isInteractive() {
        return interactive;
    }

    public abstract boolean isReadOnly();

    public abstract boolean isEditable();

    /**
     * Converts the event position to model coordinates. Only presses and releases move the anchor,
     * so drag deltas are measured from it.
     */
    public void setMousePosition(int x, int y, boolean updateAnchor) {
        x = (int) toModelX(x);
        y = (int) toModelY(y);
        mousePos.setLocation(x, y);
        if (updateAnchor) {
            anchorPoint.setLocation(x, y);
        }
    }

    /**
     * Returns the anchor, first moving it to the centre of the visible area when it lies off
     * screen.
     */
    public Point getVisibleAnchor() {
        final Rectangle visibleBounds = getVisibleRect();
        if (!visibleBounds.contains(toViewX(anchorPoint.x), toViewY(anchorPoint.y))) {
            anchorPoint.setLocation(toModelX((int) visibleBounds.getCenterX()), toModelY((int) visibleBounds.getCenterY()));
        }
        return anchorPoint;
    }

    /**
     * Moves the anchor 120 model units right, so a later getVisibleAnchor returns the shifted
     * point while it is still visible.
     */
    public void shiftAnchor() {
        anchorPoint.translate(120, 0);
    }

    public abstract boolean canSelect(Column column);

    /**
     * Called after a drag has been committed and routing rebuilt. It does nothing unless
     * overridden.
     */
    public void onDragFinished() {

    }
}
