/*
 * Shows one PanelActor in the form designer as a StackPane holding a GridPane$ of FormCell nodes
 * plus a pencil link that opens the panel in the editor. rebuild reconciles the grid with the
 * panel's table layout: it keeps cells whose bounds still match their actor, drops stale ones,
 * adds a spanning cell for each unplaced actor, and fills every slot left uncovered with a 1x1
 * cell. It then tags each cell as header, body or footer and recurses into nested FormNode
 * children. refreshChildren only recurses, and isColumnFree and isRowFree scan the current grid,
 * so they reflect the last rebuild.
 */
package com.alravia.dbs.forms.fx.designer;

import com.alravia.dbs.forms.model.actors.Actor;
import com.alravia.dbs.forms.model.actors.PageActor;
import com.alravia.dbs.forms.model.actors.PanelActor;
import com.alravia.dbs.sys.Rx;
import com.alravia.dbs.sys.fx.GridPane$;
import com.alravia.dbs.sys.fx.glyph.Awesome;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;

public class FormPanel extends StackPane implements FormNode {

    public final Rx rx = new Rx(FormPanel.class, this);
    public final FxFormEditor editor;
    public final PanelActor panel;
    public final GridPane$ grid = new GridPane$();
    /**
     * Sits over the grid's top-right corner through StackPane alignment; clicking it calls
     * editor.editActor with this panel and false.
     */
    private final Hyperlink editLink = new Hyperlink();


    FormPanel(final FxFormEditor editor, final PanelActor panel) {
        this.editor = editor;
        this.panel = panel;
        editLink.getStyleClass().add("form-pencil");
        editLink.setUnderline(false);
        editLink.setContentDisplay(ContentDisplay.RIGHT);
        editLink.setTooltip(new Tooltip("Click to edit panel"));
        editLink.setOnAction(e -> editor.editActor(panel, false));
        // The panel itself is not stretched when placed in a parent GridPane, while its inner grid
        // fills and grows horizontally inside the stack.
        GridPane.setFillWidth(this, false);
        GridPane.setFillWidth(grid, true);
        GridPane.setHgrow(grid, Priority.ALWAYS);
        setAlignment(editLink, Pos.TOP_RIGHT);
        getChildren().addAll(grid,  editLink);
        grid.setHgap(0.5);
        grid.setVgap(0.5);
        // Panels placed directly on a page get wider padding and a margin on the edit link; nested
        // panels get tighter padding and keep the link flush at the top right.
        if (panel.parent instanceof PageActor) {
            grid.setPadding(new Insets(40, 25, 10, 25));
            setMargin(editLink, new Insets(30, 20, 10, 25));
        } else {
            grid.setPadding(new Insets(10, 5, 10, 5));
        }
        // Visible grid lines and the 0.5 gaps show the boundaries between cells.
        grid.setGridLinesVisible(true);
        grid.getStyleClass().add("cells");
        // The level-specific class, e.g. form-pane-2 for level 2, lets styling differ by nesting
        // depth.
        getStyleClass().addAll("form-pane", "form-pane-" + panel.getLevel());
    }


    @Override
    public void rebuild() {
        if (panel != null) {
            // Orange pencil when the panel has no scripts, blue as soon as it has any.
            editLink.setGraphic(Awesome.PENCIL_ALT.create(panel.scripts.isEmpty() ? "glyph-orange" : "glyph-blue"));
            // Called before the counts are read, so the sizes below come from the adjusted layout.
            panel.ensureTableLayoutCoversActors();

            final int columnCount = panel.tableLayout.getColumnCount();
            final int rowCount = panel.tableLayout.getRowCount();
            // Occupancy map indexed [col][row]; a non-null slot holds the cell covering it, and
            // slots still null at the end get 1x1 filler cells.
            FormCell[][] gridUse = new com.alravia.dbs.forms.fx.designer.FormCell[columnCount][rowCount];
            // Actors that still need a new cell; entries are dropped as matching cells are found
            // or deleted actors are discarded.
            final List<Actor> actorsInside = new ArrayList<>(panel.children);
            final List<Node> toRemove = new ArrayList<>();

            // Can the cells be reused?
            // Must remove to rebuild
            // Remove out of grid
            for (Iterator<Node> iter = grid.getChildren().iterator(); iter.hasNext(); ) {
                final Node child = iter.next();
                com.alravia.dbs.forms.fx.designer.CellBounds bounds = com.alravia.dbs.forms.fx.designer.CellBounds.from(child);
                if (bounds.col + bounds.colSpan > columnCount || bounds.row + bounds.rowSpan > rowCount) {
                    toRemove.add(child);
                }
                if (child instanceof FormCell) {
                    FormCell cell = (FormCell) child;
                    boolean reuse = true;
                    // The cell was empty, can always be reused
                    if (cell.getActor() != null) {
                        final Actor cellActor = cell.getActor();
                        // A deleted actor loses its cell and leaves actorsInside, so no new cell
                        // is made for it.
                        if (cellActor.isMarkedForDeletion()) {
                            toRemove.add(cell);
                            actorsInside.remove(cellActor);
                            reuse = false;
                        } else if (cellActor.position.col1 == bounds.col
                                && cellActor.position.row1 == bounds.row
                                && (cellActor.position.col2 - cellActor.position.col1 + 1) == bounds.colSpan
                                && (cellActor.position.row2 - cellActor.position.row1 + 1) == bounds.rowSpan) {
                            // Bounds equal the actor's position, e.g. col1=1, col2=2, row1=0,
                            // row2=0 matches col 1, colSpan 2, row 0, rowSpan 1, so the cell is
                            // kept and the actor needs no new one.
                            actorsInside.remove(cellActor);
                        } else {
                            // The actor moved or changed span: its old cell goes, and the actor
                            // stays in actorsInside to get a fresh cell.
                            toRemove.add(cell);
                            reuse = false;
                        }
                    }
                    if (reuse) {
                        for (int col = bounds.col; col < bounds.col + bounds.colSpan; col++) {
                            for (int row = bounds.row; row < bounds.row + bounds.rowSpan; row++) {
                                // Skips slots outside the array, which an empty cell already
                                // queued as out of bounds can still reach here.
                                if (col < gridUse.length && row < gridUse[col].length)
                                    gridUse[col][row] = cell;
                            }
                        }
                    }
                }
            }
            // Removal waits until after the loop because the grid's child list was being iterated
            // above.
            grid.getChildren().removeAll(toRemove);
            toRemove.clear();
            // Second pass removes any kept cell overlapping an area an unplaced actor will occupy,
            // so new spanning cells never sit on old ones. There is no bound check here, so each
            // actor position must lie inside columnCount and rowCount.
            for (com.alravia.dbs.forms.model.actors.Actor actor : actorsInside) {
                for (int col = actor.position.col1; col <= actor.position.col2; col++) {
                    for (int row = actor.position.row1; row <= actor.position.row2; row++) {
                        if (gridUse[col][row] != null) {
                            toRemove.add(gridUse[col][row]);
                        }
                    }
                }
            }
            grid.getChildren().removeAll(toRemove);
            toRemove.clear();

            // Third pass adds one FormCell per remaining actor spanning col2-col1+1 columns and
            // row2-row1+1 rows, and records it in every slot it covers.
            for (com.alravia.dbs.forms.model.actors.Actor actor : actorsInside) {
                com.alravia.dbs.forms.fx.designer.FormCell cell = new com.alravia.dbs.forms.fx.designer.FormCell(this);
                grid.add(cell, actor.position.col1, actor.position.row1, actor.position.col2 - actor.position.col1 + 1, actor.position.row2 - actor.position.row1 + 1);
                for (int col = actor.position.col1; col <= actor.position.col2; col++) {
                    for (int row = actor.position.row1; row <= actor.position.row2; row++) {
                        gridUse[col][row] = cell;
                    }
                }
            }
            // Every slot still null gets a 1x1 cell, so each position of the table holds a cell.
            for (int col = 0; col < columnCount; col++) {
                for (int row = 0; row < rowCount; row++) {
                    if (gridUse[col][row] == null) {
                        FormCell cell = new FormCell(this);
                        grid.add(cell, col, row);
                    }
                }
            }

            // Each FormCell gets exactly one of header, body or footer from the section of its
            // starting row; any section other than header or footer counts as body.
            for (Node fxCell : grid.getChildren()) {
                if (fxCell instanceof FormCell) {
                    FormCell formCell = (FormCell) fxCell;
                    switch (panel.getRowSection(GridPane.getRowIndex(fxCell))) {
                        case header:
                            formCell.setHeader(true);
                            formCell.setBody(false);
                            formCell.setFooter(false);
                            break;
                        case footer:
                            formCell.setHeader(false);
                            formCell.setBody(false);
                            formCell.setFooter(true);
                            break;
                        default:
                            formCell.setHeader(false);
                            formCell.setBody(true);
                            formCell.setFooter(false);
                            break;
                    }
                }
            }

            // Constraints are cleared on every rebuild; only the Grid template gets equal-width
            // columns back.
            grid.getColumnConstraints().clear();
            if("Grid".equals(panel.getTemplateName())) {
                addColumnConstraints(columnCount);
            }
        }

        // Runs even when panel is null, so nested FormNode children rebuild after this grid has
        // settled.
        for (Node node : grid.getChildren()) {
            if (node instanceof FormNode) {
                // Container
                ((FormNode) node).rebuild();
            }
        }
        onRebuilt();
    }

    /**
     * Splits the width evenly: with 4 columns each constraint gets 25 percent.
     */
    private void addColumnConstraints(int colCount){
        for( int i = 0; i < colCount; i++ ){
            ColumnConstraints col = new ColumnConstraints();
            col.setPercentWidth(100d/colCount);
            grid.getColumnConstraints().add(col);
        }
    }

    @Override
    public void refreshChildren() {
        for (Node node : grid.getChildren()) {
            if (node instanceof FormNode) {
                // Container
                ((FormNode) node).refreshChildren();
            }
        }
    }

    private void onRebuilt() {
    }


    @Override
    public String toString() {
        return "DesignerPanel '" + panel + "'";
    }

    /**
     * Returns false only when a FormCell flagged as footer spans the given column; a null column
     * or no such cell gives true. E.g. a footer cell at col 1 with colSpan 2 makes columns 1 and 2
     * not free.
     */
    boolean isColumnFree(Integer col) {
        if (col != null) {
            for (Node child : grid.getChildren()) {
                CellBounds cell = CellBounds.from(child);
                if (cell.col <= col && (cell.col + cell.colSpan) > col && child instanceof FormCell && ((FormCell) child).isFooter()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Same test along rows: false only if a footer FormCell covers rows row through row+rowSpan-1
     * including the given row; null gives true.
     */
    boolean isRowFree(Integer row) {
        if (row != null) {
            for (Node child : grid.getChildren()) {
                CellBounds cell = CellBounds.from(child);
                if (cell.row <= row && (cell.row + cell.rowSpan) > row && child instanceof FormCell && ((FormCell) child).isFooter()) {
                    return false;
                }
            }
        }
        return true;
    }

}
