package com.alravia.dbs.diagram.model;

import com.alravia.dbs.preferences.AppConfig;
import com.alravia.dbs.diagram.util.common.TextUtils;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.Collection;

/**
 * A text label in a diagram. When bound, its text lives in the source provider and it sits near
 * the target node; when unbound, it holds its own text.
 */
public
class Callout implements DiagramShape {
    ///////////////////////////////////////////////////////////
    // FIELDS
    //

    /**
     * The diagram that contains this label.
     */
    public final DiagramModel owner;

    /**
     * The node this label is attached to, if any.
     */
    public final DiagramShape target;
    public final ColumnProvider source;

    /**
     * The label position and size.
     */
    private final Rectangle bounds = new Rectangle();

    /**
     * The alignment anchor for this label.
     */
    private CalloutPosition alignment = CalloutPosition.NO;

    /**
     * The label text, if it is unbound.
     */
    private String text;

    /**
     * Indicates this callout needs to be redrawn.
     */
    private boolean modified = false;

    public static double LINE_SPACING = 1.2;

    private final static String NO_LINES[] = new String[0];

    ///////////////////////////////////////////////////////////
    // CONSTRUCTORS
    //

    /**
     * Constructor for unbound labels.
     */
    public Callout(DiagramModel _owner) {
        super();
        owner = _owner;
        target = null;
        source = null;
    }

    /**
     * Constructor for bound labels.
     *
     */
    public Callout(DiagramModel _owner, DiagramShape _target, ColumnProvider _source) {
        super();

        owner = _owner;
        target = _target;
        source = _source;
    }

    ///////////////////////////////////////////////////////////
    // SIMPLE PROPERTIES
    //

    /**
     * Returns the current description of this provider, if any.
     */
    @Override
    public String getDescription() {
        // A bound label always reads through its source, ignoring the local text.
        return source != null ? source.getDescription() : text;
    }

    /**
     * Sets the label's alignment to an anchor.
     *
     */
    public void setAlignment(CalloutPosition _alignment) {
        alignment = _alignment;
    }

    /**
     * Returns the label's alignment anchor.
     */
    public CalloutPosition getAlignment() {
        return alignment;
    }

    ///////////////////////////////////////////////////////////
    // LINKAGE PROPERTIES
    //

    /**
     * Auto-sizes this callout label to automatically fit its text.
     */
    @Override
    public void autoSize() {
        // A label whose target is deleted is marked deleted as well and keeps its size.
        if (target != null && target.isModified()) {
            markModified();
        } else {
            // Width starts at 30, so a label with no text is still 30 wide before rounding.
            double tw = 30F;
            double th = 0F;
            int fh = AppConfig.calloutsFont.getLineHeight();
            String lines[] = getLines();
            if (lines != null) {
                for (String line : lines) {
                    tw = Math.max(tw, AppConfig.calloutsFont.stringWidth(line));
                }
                // For example, 3 lines with a line height of 14 give ceil(3 * 14 * 1.2) =
                // ceil(50.4) = 51.
                th = Math.ceil(lines.length * fh * LINE_SPACING);
            }

            // Round position
            bounds.setLocation((int) (DiagramModel.cellSize * Math.rint(bounds.getX() / DiagramModel.cellSize)),
                    (int) (DiagramModel.cellSize * Math.rint(bounds.getY() / DiagramModel.cellSize)));
            // Only the width is rounded up to the grid, so 43 becomes 50 on a grid of 10; the
            // height stays as computed.
            bounds.setSize((int) (DiagramModel.cellSize * Math.ceil(tw / DiagramModel.cellSize)), (int) th);
        }
    }

    ///////////////////////////////////////////////////////////
    // STATE
    //

    /**
     * Marks this provider as modified.
     */
    @Override
    public void markModified() {
        modified = true;
    }

    /**
     * Tests if this provider is marked as modified.
     */
    @Override
    public boolean isModified() {
        return modified;
    }

    /**
     * Returns the target of this callout label.
     *
     */
    public DiagramTable getTarget() {
        return null;
    }

    /**
     * Returns the callout provider's container.
     */
    @Override
    public Table getTable() {
        return getTarget();
    }

    /**
     * Sets the current description of this provider, if any.
     */
    @Override
    public void setDescription(String newText) {
        if (source != null) {
            // A bound label writes through to its source and never sets its own text.
            source.setDescription(newText);
        } else {
            text = newText;
        }
    }

    /**
     * Never returns null: a missing description gives an empty array.
     */
    public String[] getLines() {
        String txt = source != null ? source.getDescription() : getDescription();
        if (txt != null) {
            return TextUtils.splitLines(txt);
        } else {
            return NO_LINES;
        }
    }

    ///////////////////////////////////////////////////////////
    // BOUNDS
    //

    /**
     * Returns the size and location of this label.
     */
    @Override
    public Rectangle getBounds() {
        return bounds;
    }

    public Point getLocation() {
        return bounds.getLocation();
    }

    ///////////////////////////////////////////////////////////
    // WRITE ACCESS
    //

    /**
     * Moves the label to the specified location, keeping the same size.
     */
    public void setLocation(Point location) {
        bounds.setLocation(location);
    }

    /**
     * Moves the label to the specified location.
     */
    @Override
    public void setLocation(int x, int y) {
        int dx = x - bounds.x;
        int dy = y - bounds.y;

        bounds.setLocation(x, y);
    }

    /**
     * Slides the label by the specified offset, without resizing it.
     */
    @Override
    public void translate(int dx, int dy) {
        bounds.translate(dx, dy);
    }

    ///////////////////////////////////////////////////////////
    // OBJECT
    //

    @Override
    public String toString() {
        return getDescription();
    }

    ///////////////////////////////////////////////////////////
    // COLLISION DETECTION
    //

    private int dragOffsetX, dragOffsetY;

    public void beforeArrange() {
        if (target != null) {
            // Saves the label's position relative to its target; does nothing for an unbound
            // label.
            dragOffsetX = bounds.x - target.getBounds().x;
            dragOffsetY = bounds.y - target.getBounds().y;
        }
    }

    /**
     * Puts the label back at its saved offset from its target, which may have moved meanwhile.
     */
    public void afterArrange() {
        if (target != null) {
            bounds.setLocation(target.getBounds().x + dragOffsetX, target.getBounds().y + dragOffsetY);
        }
    }

    /**
     * Tests if this label does not intersect any of another set.
     */
    @Override
    public boolean doesNotOverlap(Collection others) {
        // others may include this label itself, which is skipped by identity; every element must
        // be a Node.
        for (Node other : ((Collection<Node>) others)) {
            if ((this != other) && (bounds.intersects(other.getBounds()))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void setBounds(Rectangle _bounds) {
        bounds.setBounds(_bounds);
    }

    @Override
    public String getDisplayName() {
        // All callouts share this fixed name and kind.
        return "Callout";
    }

    @Override
    public String getTypeName() {
        return "Callout";
    }
}
