/*
 * Paints the whole diagram canvas on each repaint, in layers where each later layer covers the
 * earlier ones: background, groups, relation lines, table nodes, callouts and the lasso. paint()
 * sets up one transform of canvas offset, zoom and model origin, so every helper draws in model
 * coordinates; a helper that adds its own translate, clip or composite restores the previous one
 * before going on. The glyph set in shapes is kept across paints and rebuilt only after reset() or
 * a change of cell size. A relation is drawn along its route while the canvas' RepaintScheduler
 * reports a connection and holds a marker for it; otherwise it is drawn as a straight line.
 */
package com.alravia.dbs.diagram.ui;

import com.alravia.dbs.diagram.model.Callout;
import com.alravia.dbs.diagram.model.Column;
import com.alravia.dbs.diagram.model.DiagramModel;
import com.alravia.dbs.diagram.model.DiagramNode;
import com.alravia.dbs.diagram.model.DiagramRelation;
import com.alravia.dbs.diagram.model.Table;
import com.alravia.dbs.diagram.model.TableGroup;
import com.alravia.dbs.preferences.AppConfig;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.util.List;

/**
 * Paints a diagram canvas: groups, relation lines, tables with their columns, callouts and the
 * lasso, in model coordinates scaled by the canvas zoom. Relation lines follow the routes of the
 * canvas' routing scheduler; a relation without a route yet is drawn as a straight line.
 */
public class DiagramUI {

    /**
     * End glyphs of the relation lines, built for the current cell size.
     */
    private ConnectorShapes shapes;

    /**
     * Drops what was built for the last layout, so the next paint rebuilds it for the current cell
     * size and fonts.
     */
    public void reset() {
        // The null is seen by the next paint(), which builds new glyphs before any relation is
        // drawn.
        shapes = null;
    }

    public void paint(Graphics graphics, DiagramCanvas canvas) {
        // Working on a copy keeps the transforms, hints, strokes and composites set below out of
        // the caller's Graphics; the finally block disposes of it even when painting throws.
        Graphics2D g = (Graphics2D) graphics.create();
        try {
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            // With no clip, the whole canvas is cleared instead.
            Rectangle clip = g.getClipBounds();
            g.setColor(AppConfig.layoutBackground.getColor());
            if (clip != null) {
                g.fill(clip);
            } else {
                g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
            }
            // Glyphs are sized to the cell, so a change of cell size, e.g. from 16 to 20, forces a
            // rebuild.
            if (shapes == null || shapes.size != DiagramModel.cellSize) {
                shapes = new ConnectorShapes(DiagramModel.cellSize);
            }
            DiagramModel model = canvas.getModel();
            Rectangle bounds = model.getBounds();
            // A model point maps to offset + zoom * (point - model origin); e.g. offset x 10, zoom
            // 2, bounds.x 100: model x 130 lands at 10 + 2 * 30 = 70.
            g.translate(canvas.offsetX, canvas.offsetY);
            g.scale(canvas.getZoom(), canvas.getZoom());
            g.translate(-bounds.x, -bounds.y);

            for (TableGroup group : model.groups) {
                paintGroup(g, canvas, group);
            }
            // Relations are reached through the outgoing relations of each node's table and are
            // painted before the nodes, so table boxes cover line ends. Hidden nodes still
            // contribute their relations here.
            for (DiagramNode node : model.nodes) {
                for (Object relation : node.getTable().getOutgoingRelations()) {
                    paintRelation(g, canvas, (DiagramRelation) relation);
                }
            }
            for (DiagramNode node : model.nodes) {
                if (node.isVisible()) {
                    paintNode(g, canvas, node);
                }
            }
            for (Callout callout : model.callouts) {
                paintCallout(g, canvas, callout);
            }
            // A lasso x of Integer.MIN_VALUE means no lasso is being dragged.
            if (canvas.lassoRect.x != Integer.MIN_VALUE) {
                g.setColor(new Color(0x3060C0));
                g.setStroke(Strokes.DASHED_STROKE);
                g.draw(canvas.lassoRect);
                // The translucent fill comes after the dashed outline, so shapes under the lasso
                // stay visible. The composite is left set because g is disposed right after.
                g.setComposite(Strokes.TRANSLUCENT_COMPOSITE);
                g.fill(canvas.lassoRect);
            }
        } finally {
            g.dispose();
        }
    }

    /**
     * A translucent rounded box behind its tables, with the group name above the top left corner.
     */
    private void paintGroup(Graphics2D g, DiagramCanvas canvas, TableGroup group) {
        Rectangle r = group.getBounds();
        boolean selected = canvas.selection.contains(group);
        int transparency = selected ? AppConfig.groupTransparencySelected.getValue() : AppConfig.groupTransparency.getValue();
        Composite old = g.getComposite();
        // The configured value is clamped to 0..100 and used as the alpha percentage; e.g. 40
        // gives alpha 0.4, and 150 gives 1.0.
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, Math.max(0, Math.min(100, transparency)) / 100f));
        g.setColor(group.getColor() != null ? group.getColor() : Color.LIGHT_GRAY);
        g.fillRoundRect(r.x, r.y, r.width, r.height, 12, 12);
        // Restoring the composite here draws the border and title fully opaque.
        g.setComposite(old);
        g.setColor(AppConfig.groupBorderColor.getColor());
        g.setStroke(Strokes.THIN_STROKE);
        g.drawRoundRect(r.x, r.y, r.width, r.height, 12, 12);
        g.setFont(AppConfig.headerFont.getBoldFont());
        g.setColor(selected ? AppConfig.groupTitleSelectedColor.getColor() : AppConfig.groupTitleColor.getColor());
        // The baseline sits one ascent plus 2 pixels below the box top, so the title is drawn just
        // inside the top edge.
        g.drawString(group.getDisplayName(), r.x + 6, r.y + g.getFontMetrics().getAscent() + 2);
    }

    /**
     * A table: shadow, header with the name, one row per visible column with the index marker on
     * the left and the foreign key marker on the right, and the border.
     */
    private void paintNode(Graphics2D g, DiagramCanvas canvas, DiagramNode node) {
        Rectangle r = node.getBounds();
        Table table = node.getTable();
        DiagramModel model = canvas.getModel();
        int cell = DiagramModel.cellSize;
        boolean selected = canvas.selection.tables.contains(table);
        boolean hovered = canvas.hover.tables.contains(table);

        // The shadow is drawn first so the header and column area paint over it.
        paintShadow(g, r);

        // header, two cells high
        Shape oldClip = g.getClip();
        // The clip is one pixel larger than the bounds so the gradient cannot spill past the
        // border. The translate puts the node corner at 0,0 for the paint built for a header
        // height of 2 * cell.
        g.clipRect(r.x, r.y, r.width + 1, r.height + 1);
        AffineTransform at = g.getTransform();
        g.translate(r.x, r.y);
        g.setPaint((selected ? AppConfig.headerBackgroundSelected : table.isView() ? AppConfig.headerBackgroundViews : AppConfig.headerBackground).getGradient(2 * cell, true));
        g.fillRect(0, 0, r.width, 2 * cell);
        g.setTransform(at);
        // The transform and clip are restored before the title is drawn, so its coordinates are
        // model coordinates again.
        g.setClip(oldClip);
        g.setFont(AppConfig.headerFont.getFont());
        FontMetrics hfm = g.getFontMetrics();
        String title = model.isShowSchemaName() ? table.getQualifiedName() : table.getDisplayName();
        g.setColor(selected ? AppConfig.headerForegroundSelected.getColor() : hovered ? AppConfig.headerForegroundMouseOver.getColor() : AppConfig.headerForeground.getColor());
        // The title is centered but starts at least half a cell from the left edge; e.g. width 120
        // and text 60 give r.x + 30. Its baseline centers the text on r.y + cell, the middle of
        // the two-cell header.
        g.drawString(title, r.x + Math.max(cell / 2, (r.width - hfm.stringWidth(title)) / 2), r.y + cell + (hfm.getAscent() - hfm.getDescent()) / 2);
        if (AppConfig.lineBelowTitle.getValue()) {
            g.setColor(AppConfig.borderColor.getColor());
            g.drawLine(r.x, r.y + 2 * cell, r.x + r.width, r.y + 2 * cell);
        }

        // columns
        g.setColor(table.isView() ? AppConfig.columnsBackgroundView.getColor() : AppConfig.columnsBackground.getColor());
        // The column area starts one pixel below the header, leaving the optional title line
        // uncovered.
        g.fillRect(r.x, r.y + 2 * cell + 1, r.width, r.height - 2 * cell - 1);
        List columns = node.getColumns();
        for (int i = 0; i < columns.size(); i++) {
            // Row i sits at r.y + (2 + i) * cell; with cell 16, column 0 starts 32 pixels below
            // the top and column 1 starts 48 pixels below it. rowCenter() uses the same rule.
            paintColumn(g, canvas, (Column) columns.get(i), new Rectangle(r.x, r.y + (2 + i) * cell, r.width, cell));
        }

        // The border is drawn last, over the rows. The stroke is then reset so a medium selection
        // stroke does not carry into later drawing.
        g.setStroke(selected ? Strokes.MEDIUM_STROKE : Strokes.THIN_STROKE);
        g.setColor(selected ? AppConfig.borderSelectedColor.getColor() : AppConfig.borderColor.getColor());
        g.drawRoundRect(r.x, r.y, r.width, r.height, 6, 6);
        g.setStroke(Strokes.THIN_STROKE);
    }

    private void paintColumn(Graphics2D g, DiagramCanvas canvas, Column column, Rectangle row) {
        int cell = DiagramModel.cellSize;
        // Selection is checked before hover, so a selected column that is also hovered shows the
        // selection color.
        if (canvas.selection.columns.contains(column) || canvas.getSelectedColumn() == column) {
            g.setColor(AppConfig.columnsBackgroundSelected.getColor());
            g.fill(row);
        } else if (canvas.hover.columns.contains(column)) {
            g.setColor(AppConfig.columnsBackgroundMouseOver.getColor());
            g.fill(row);
        }
        int x = row.x;
        // In checkbox mode, a (cell - 4) square box with a two-stroke tick for checked columns
        // fills the first cell. Everything after it shifts one cell right.
        if (canvas.isCheckboxMode()) {
            int s = cell - 4;
            g.setColor(Color.WHITE);
            g.fillRect(x + 2, row.y + 2, s, s);
            g.setColor(Color.DARK_GRAY);
            g.drawRect(x + 2, row.y + 2, s, s);
            if (column.isSelected()) {
                g.drawLine(x + 4, row.y + cell / 2, x + cell / 2, row.y + cell - 4);
                g.drawLine(x + cell / 2, row.y + cell - 4, x + cell - 3, row.y + 3);
            }
            x += cell;
        }
        // index marker: a filled key dot for primary keys, an outline for other indexed columns
        int d = Math.max(3, cell / 3);
        // The marker size d is a third of the cell but at least 3; e.g. cell 16 gives d 5 and cy =
        // row.y + 5.
        int cy = row.y + (cell - d) / 2;
        if (column.isPrimaryKey()) {
            g.setColor(new Color(0xC89400));
            g.fillOval(x + (cell - d) / 2, cy, d, d);
        } else if (column.isIndexed()) {
            g.setColor(Color.GRAY);
            g.drawOval(x + (cell - d) / 2, cy, d, d);
        }
        // foreign key marker on the right
        if (column.isForeignKey()) {
            g.setColor(AppConfig.foreignKeysForeground.getColor());
            // The foreign key triangle points right and is centered in the row's last cell.
            int fx = row.x + row.width - cell + (cell - d) / 2;
            g.fillPolygon(new int[]{fx, fx + d, fx}, new int[]{cy, cy + d / 2, cy + d}, 3);
        }
        g.setFont(AppConfig.columnsFont.getFont());
        FontMetrics fm = g.getFontMetrics();
        // The baseline centers the text vertically in the row, the same way for the name and the
        // type.
        int baseline = row.y + (cell + fm.getAscent() - fm.getDescent()) / 2;
        g.setColor(column.isNullable() ? AppConfig.columnsForegroundNotMandatory.getColor() : AppConfig.columnsForeground.getColor());
        // The name starts one cell after x, past the index marker cell.
        g.drawString(column.getDisplayName(), x + cell + 2, baseline);
        if (canvas.getModel().isShowColumnType() && column.getDataType() != null) {
            g.setFont(AppConfig.columnsDataTypeFont.getFont());
            g.setColor(AppConfig.columnsDataTypeForeground.getColor());
            String type = column.getDataType().toLowerCase();
            // The lower-cased type is right-aligned to end cell + 2 pixels before the right edge,
            // which leaves the last cell free for the foreign key marker.
            g.drawString(type, row.x + row.width - cell - 2 - g.getFontMetrics().stringWidth(type), baseline);
        }
    }

    private void paintShadow(Graphics2D g, Rectangle r) {
        // Border type 0 draws a soft shadow as rounded rectangles inset by s on every side, one
        // colour per offset; a negative s grows outward. Type 1 draws a solid shadow shifted 4
        // pixels down and right. Any other type draws no shadow.
        if (AppConfig.borderType.getSelectedIndex() == 0) {
            SoftShadow shadow = new SoftShadow(AppConfig.shadowColor.getColor());
            for (int s = shadow.getFirstOffset(); s <= shadow.getLastOffset(); s++) {
                g.setColor(shadow.getColor(s));
                g.drawRoundRect(r.x + s, r.y + s, r.width - 2 * s, r.height - 2 * s, 10, 10);
            }
        } else if (AppConfig.borderType.getSelectedIndex() == 1) {
            g.setColor(AppConfig.shadowColor.getColor());
            g.fillRoundRect(r.x + 4, r.y + 4, r.width, r.height, 8, 8);
        }
    }

    /**
     * The routed line with a crow foot at the referencing table and an arrow or bar at the
     * referenced one, and the relation name or columns when the model shows them.
     */
    private void paintRelation(Graphics2D g, DiagramCanvas canvas, DiagramRelation relation) {
        DiagramModel model = canvas.getModel();
        DiagramNode from = model.findNode(relation.getTable());
        DiagramNode to = model.findNode(relation.getTargetTable());
        // A relation is drawn only when both of its tables have nodes on this diagram.
        if (from == null || to == null) {
            return;
        }
        boolean selected = canvas.selection.relations.contains(relation);
        boolean hovered = canvas.hover.relations.contains(relation);
        g.setColor(selected ? AppConfig.foreignKeysForegroundSelected.getColor() : hovered ? AppConfig.foreignKeysForegroundHighlight.getColor() : AppConfig.foreignKeysForeground.getColor());
        g.setStroke(relation.isMarked() ? Strokes.DASHED_STROKE : Strokes.THIN_STROKE);
        RepaintScheduler renderer = canvas.renderer;
        // Routed drawing needs both a connected scheduler and a marker for this relation; a null
        // marker falls through to the straight line.
        EndMarker marker = renderer.getConnectionState().isConnected() ? (EndMarker) renderer.markers.get(relation) : null;
        if (marker != null) {
            Rectangle viewport = model.getViewport();
            int cell = DiagramModel.cellSize;
            AffineTransform at = g.getTransform();
            // The route path and the marker cells are placed relative to the model viewport's
            // corner.
            g.translate(viewport.x, viewport.y);
            g.draw(parsePath(renderer.buildSvgPath(relation)));
            g.setStroke(Strokes.THIN_STROKE);
            // Marker positions are in cells; e.g. startX 3 with cell 16 becomes x 48. The crow
            // foot is always drawn at the start, and the arrow at the end only for arrow edges.
            drawGlyph(g, shapes.crowFootShapes[marker.startDir], marker.startDir, marker.startX * cell, marker.startY * cell);
            if (renderer.isArrowEdge(relation)) {
                drawGlyph(g, shapes.forkShapes[marker.dir], marker.dir, marker.x * cell, marker.y * cell);
            }
            // The label is placed without the viewport shift, using coordinates filled in by the
            // scheduler.
            g.setTransform(at);
            if (model.isShowRelationName() || model.isShowRelationColumns()) {
                LabelBounds label = new LabelBounds();
                renderer.fillLabelBounds(label, relation);
                if (label.isSet()) {
                    g.setFont(AppConfig.foreignKeysFont.getFont());
                    // When both options are on, the column label is shown instead of the name.
                    String text = model.isShowRelationColumns() ? relation.getLabel() : label.getText();
                    AffineTransform at2 = g.getTransform();
                    g.translate(label.getX(), label.getY());
                    // The rotation makes the text follow the label's angle; at2 is restored
                    // afterwards so the rotation does not affect later drawing.
                    g.rotate(label.getAngle());
                    g.drawString(text, 0, 0);
                    g.setTransform(at2);
                }
            }
        } else {
            // Not routed yet, or no route found: a straight line between the facing sides, at the
            // rows of the first columns.
            Rectangle a = from.getBounds();
            Rectangle b = to.getBounds();
            int ya = rowCenter(from, relation.getStartColumn());
            int yb = rowCenter(to, relation.getEndColumn());
            // If a lies wholly left of b, the line joins a's right side to b's left side.
            // Otherwise it joins a's left side to b's right side; e.g. a at x 0 with width 100 and
            // b at x 150 give a line from 100 to 150.
            int xa = a.x + a.width < b.x ? a.x + a.width : a.x;
            int xb = a.x + a.width < b.x ? b.x : b.x + b.width;
            g.drawLine(xa, ya, xb, yb);
        }
        // Resetting the stroke keeps a dashed marked relation from dashing the next one.
        g.setStroke(Strokes.THIN_STROKE);
    }

    private int rowCenter(DiagramNode node, Column column) {
        // A null column, or one not among the node's columns, gives -1 and so the node's vertical
        // middle. Otherwise the result is the row's middle; e.g. index 1 with cell 16 gives r.y +
        // 56.
        int index = column != null ? node.getColumns().indexOf(column) : -1;
        Rectangle r = node.getBounds();
        return index < 0 ? r.y + r.height / 2 : r.y + (2 + index) * DiagramModel.cellSize + DiagramModel.cellSize / 2;
    }

    /**
     * The glyph fills its end cell, between the line's point (x, y) and the table side, centered
     * on the line: even directions (up, down) run vertically, odd ones horizontally.
     */
    private void drawGlyph(Graphics2D g, Shape shape, int dir, int x, int y) {
        AffineTransform at = g.getTransform();
        int half = DiagramModel.cellSize / 2;
        // Even directions shift left by half a cell and odd ones shift up, which centers the glyph
        // across the line; e.g. cell 16, dir 0 at (48, 32) draws from (40, 32).
        g.translate(dir % 2 == 0 ? x - half : x, dir % 2 == 0 ? y : y - half);
        g.draw(shape);
        g.setTransform(at);
    }

    /**
     * Reads the "M x y", "L x,y" and "Q cx,cy x,y" commands of a route path.
     */
    static Path2D parsePath(String svg) {
        Path2D.Double path = new Path2D.Double();
        // Splitting on whitespace and commas accepts both "L 10,20" and "L 10 20". A token that is
        // no known command, or a command without enough numbers after it, consumes only itself. A
        // bad number throws NumberFormatException.
        String[] tokens = svg.trim().split("[\\s,]+");
        int i = 0;
        while (i < tokens.length) {
            String command = tokens[i++];
            if ("M".equals(command) && i + 1 < tokens.length) {
                path.moveTo(Double.parseDouble(tokens[i]), Double.parseDouble(tokens[i + 1]));
                i += 2;
            } else if ("L".equals(command) && i + 1 < tokens.length) {
                path.lineTo(Double.parseDouble(tokens[i]), Double.parseDouble(tokens[i + 1]));
                i += 2;
            } else if ("Q".equals(command) && i + 3 < tokens.length) {
                path.quadTo(Double.parseDouble(tokens[i]), Double.parseDouble(tokens[i + 1]), Double.parseDouble(tokens[i + 2]), Double.parseDouble(tokens[i + 3]));
                i += 4;
            }
        }
        return path;
    }

    /**
     * A note box with its text lines; a callout bound to an item has a line to that item.
     */
    private void paintCallout(Graphics2D g, DiagramCanvas canvas, Callout callout) {
        Rectangle r = callout.getBounds();
        boolean selected = canvas.selection.callouts.contains(callout);
        // The dotted connector is drawn first, so the box covers the part of it that lies inside
        // the callout.
        if (callout.target != null) {
            Rectangle t = callout.target.getBounds();
            g.setColor(AppConfig.calloutsBorderColor.getColor());
            g.setStroke(Strokes.DOTTED_STROKE);
            g.drawLine((int) r.getCenterX(), (int) r.getCenterY(), (int) t.getCenterX(), (int) t.getCenterY());
            g.setStroke(Strokes.THIN_STROKE);
        }
        if (AppConfig.calloutsShadowEnable.getValue()) {
            g.setColor(AppConfig.calloutsShadowColor.getColor());
            g.fillRoundRect(r.x + 3, r.y + 3, r.width, r.height, 8, 8);
        }
        g.setColor(selected ? AppConfig.calloutsBackgroundSelected.getColor() : canvas.hover.callouts.contains(callout) ? AppConfig.calloutsBackgroundMouseOver.getColor() : AppConfig.calloutsBackground.getColor());
        g.fillRoundRect(r.x, r.y, r.width, r.height, 8, 8);
        g.setColor(selected ? AppConfig.calloutsBorderSelectedColor.getColor() : AppConfig.calloutsBorderColor.getColor());
        g.drawRoundRect(r.x, r.y, r.width, r.height, 8, 8);
        g.setFont(AppConfig.calloutsFont.getFont());
        g.setColor(AppConfig.calloutsForeground.getColor());
        FontMetrics fm = g.getFontMetrics();
        // The first baseline is 4 pixels below the top. Each next line moves down by the font
        // height times Callout.LINE_SPACING, truncated to int; e.g. a height of 15 with a spacing
        // of 1.2 gives 18.
        int y = r.y + 4 + fm.getAscent();
        for (String line : callout.getLines()) {
            g.drawString(line, r.x + 6, y);
            y += (int) (fm.getHeight() * Callout.LINE_SPACING);
        }
    }
}
