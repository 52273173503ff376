package com.alravia.dbs.diagram.model;

import com.alravia.dbs.preferences.AppConfig;
import com.alravia.dbs.diagram.util.swing.UniqueCopyOnWriteList;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A visual table or type that can draw itself.
 *
 */
public
class DiagramNode<T extends Table> implements DiagramShape {
    ///////////////////////////////////////////////////////////
    // FIELDS
    //

    /**
     * The diagram that owns this node.
     */
    private final DiagramModel owner;

    /**
     * The target referenced by this node.
     */
    public final T subject;

    /**
     * The node location and size.
     */
    private final Rectangle bounds = new Rectangle();

    /**
     * Indicates this node is currently visible.
     */
    public boolean visible = true;

    /**
     * An optional list of visible items in this node, default to all.
     */
    private List visibleItems;

    /**
     * An optional list of selected items in this node.
     */
    private List selectedItems;

    /**
     * Marks this provider as modified.
     */
    private boolean modified;

    /**
     * Set while no table group holds this node.
     */
    private boolean ungrouped = true;

    /**
     * Cached widths.
     */
    protected int nameWidth, typeWidth, maxLabelWidth;
    ///////////////////////////////////////////////////////////
    // CONSTRUCTORS
    //

    public DiagramNode(DiagramModel _owner, T _subject) {
        super();
        owner = _owner;
        subject = _subject;
    }

    public T getOwner() {
        return subject;
    }

    @Override
    public T getTable() {
        return subject;
    }

    public T getEntity() {
        return subject;
    }

    public T getQuery() {
        return subject;
    }

    public void setLocation2(final int x, final int y) {
        bounds.setLocation(x, y);
    }

    ///////////////////////////////////////////////////////////
    // BOUNDS
    //

    /**
     * Resizes and moves this node.
     */
    @Override
    public void setBounds(Rectangle _bounds) {
        bounds.setBounds(_bounds);
    }

    /**
     * Moves the node to the specified location, keeping the same size.
     */
    @Override
    public void setLocation(int x, int y) {
        bounds.setLocation(x, y);
    }

    @Override
    public void translate(int dx, int dy) {
        bounds.translate(dx, dy);
    }

    /**
     * Resizes the node bounds.
     */
    public void setSize(int _width, int _height) {
        bounds.setSize(_width, _height);
    }

    /**
     * Returns the bounds of this node.
     */
    @Override
    public Rectangle getBounds() {
        return bounds;
    }

    public Point getLocation() {
        return bounds.getLocation();
    }

    public Point getPosition() {
        return bounds.getLocation();
    }

    /**
     * Tests if this table node does not overlap another.
     */
    @Override
    public boolean doesNotOverlap(Collection others) {
        for (Node other : ((Collection<Node>) others)) {
            if ((this != other) && (bounds.intersects(other.getBounds()))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Indicates this node is currently visible.
     */
    public boolean isVisible() {
        return visible;
    }

    /**
     * Indicates this node is currently visible.
     */
    public void setVisible(boolean _visible) {
        visible = _visible;
    }

    /**
     * A visible node gives way to a node painted above it when both contain a point.
     */
    public boolean isPriority() {
        return visible;
    }

    public boolean isUngrouped() {
        return ungrouped;
    }

    public void setUngrouped(boolean ungrouped) {
        this.ungrouped = ungrouped;
    }

    ///////////////////////////////////////////////////////////
    // SELECTIONS
    //

    /**
     * Adds the item to the selection, or removes it when select is true.
     */
    public void setItemSelected(final Column item, final boolean select) {
        // Acts only on fields of the subject. Clearing the selection flag, with select false,
        // applies only to columns that are not nullable, incoming or hidden; select true does
        // nothing while no selection list exists.
        if (subject.getColumns().contains(item) && (select || (!(item.hasFlag(Column.FLAG_NULLABLE) ||
                item.hasFlag(Column.FLAG_INCOMING) || item.hasFlag(Column.FLAG_HIDDEN)))) && !(select && (selectedItems == null))) {
            // Autocreate the list of selected items on demand
            if (selectedItems == null) {
                // Both lists are created together, so visibleItems is non-null whenever
                // selectedItems is.
                selectedItems = new UniqueCopyOnWriteList();
                visibleItems = new UniqueCopyOnWriteList();
            }

            if (select) {
                selectedItems.remove(item);
            } else {
                selectedItems.add(item);
            }
        }
    }

    /**
     * Applies setItemSelected(field, false) to every field.
     */
    public void collapse() {
        // Fields that are nullable, incoming or hidden are passed over by the guard in
        // setItemSelected.
        for (Column i : ((List<Column>) subject.getColumns())) {
            setItemSelected(i, false);
        }
    }

    /**
     * Returns a list of all visible items.
     */
    public List getVisibleItems() {
        // With no selection every field of the subject is visible.
        return visibleItems != null ? visibleItems : subject.getColumns();
    }

    public List<Column> getColumns() {
        return (List<Column>) getVisibleItems();
    }

    /**
     * Shared by every node; callers must not modify it.
     */
    private static final List EMPTY_ITEMS = new ArrayList();

    /**
     * Returns a list of all selected items.
     */
    public List getSelectedColumns() {
        return selectedItems != null ? selectedItems : EMPTY_ITEMS;
    }

    /**
     * Auto-sizes this node to fit its content.
     */
    @Override
    public void autoSize() {
        // The subject is refreshed first, so the modified check and the field lists see its
        // current state.
        subject.refresh();
        // A deleted subject marks this node deleted as well, leaving its size as it was.
        if (subject.isModified()) {
            modified = true;
        } else {
            // Filter non-existing columns and put the rest of columns not already visible
            if (selectedItems != null) {
                // Drops selected and visible columns that no longer exist, then makes every other
                // current field visible.
                selectedItems.retainAll(subject.getColumns());
                visibleItems.retainAll(subject.getColumns());
                visibleItems.addAll(subject.getColumns());
                visibleItems.removeAll(selectedItems);
                // An empty selection resets both lists, so getVisibleItems falls back to all
                // fields.
                if (selectedItems.isEmpty()) {
                    selectedItems = null;
                    visibleItems = null;
                }
            }

            int fh = AppConfig.columnsFont.getLineHeight();
            int fc = getVisibleItems().size();

            nameWidth = AppConfig.headerFont.stringWidth(subject.getDisplayName());
            typeWidth = AppConfig.headerFont.stringWidth(subject.getQualifiedName());

            // The header width uses the qualified name when the type column is shown, otherwise
            // the plain name, plus one line height.
            double tw = getWidth(owner.isShowingTypeColumn()) + fh;
            // Three grid rows of header space plus one per visible column: 5 columns on a grid of
            // 10 give (3 + 5) * 10 = 80.
            double th = Math.ceil((3 + fc) * DiagramModel.cellSize);

            // Grow for long columns
            maxLabelWidth = 0;
            int maxTypeWidth = 0;
            for (Column column : ((List<Column>) getVisibleItems())) {
                maxLabelWidth = Math.max(maxLabelWidth, AppConfig.columnsFont.stringWidth(column.getDisplayName()));
                maxTypeWidth = Math.max(maxTypeWidth, AppConfig.columnsDataTypeFont.stringWidth(column.getDataType()));
            }
            // For example, a line height of 14, a longest label of 100 and a type width of 60 give
            // 47.6 + 100 + 60 = 207.6.
            tw = Math.max(tw, (3.4 * fh) + maxLabelWidth + (owner.isShowingDataType() ? maxTypeWidth : 0));

            // The position snaps to the nearest grid point, with halves rounded to even.
            bounds.setLocation((int) (DiagramModel.cellSize * Math.rint(bounds.getX() / DiagramModel.cellSize)),
                    (int) (DiagramModel.cellSize * Math.rint(bounds.getY() / DiagramModel.cellSize)));
            // Both sides round up to the grid: 207.6 becomes 210 on a grid of 10.
            bounds.setSize((int) (DiagramModel.cellSize * Math.ceil(tw / DiagramModel.cellSize)),
                    (int) (DiagramModel.cellSize * Math.ceil(th / DiagramModel.cellSize)));

            // For each relation whose referenced table has no node in this diagram, its referenced
            // columns are marked with code 2.
            for (DiagramRelation r : ((List<DiagramRelation>) subject.getIncomingRelations())) {
                if (owner.findNode(r.getTargetTable()) == null) {
                    for (Column col : ((List<Column>) r.getTargetColumns())) {
                        owner.addFlag(col, (short) 2);
                    }
                }
            }

            // For each key whose referencing table has no node in this diagram, its referencing
            // columns are marked with code 1.
            for (DiagramRelation r : ((List<DiagramRelation>) getTable().getOutgoingRelations())) {
                if (owner.findNode(r.getTable()) == null) {
                    for (Column col : ((List<Column>) r.getSourceColumns())) {
                        owner.addFlag(col, (short) 1);
                    }
                }
            }
        }
    }

    ///////////////////////////////////////////////////////////
    // STATE
    //

    /**
     * Tests if this node is marked as modified.
     */
    @Override
    public boolean isModified() {
        return modified;
    }

    ///////////////////////////////////////////////////////////
    // OBJECT
    //

    @Override
    public String toString() {
        return subject.toString() + " (" + bounds.x + ", " + bounds.y + " )";
    }

    public int getWidth(boolean fullWidth) {
        // typeWidth is measured from the qualified name and nameWidth from the plain name.
        return fullWidth ? typeWidth : nameWidth;
    }

    public boolean hasSelectedColumns() {
        // False both when no list exists and when it is empty.
        return selectedItems != null && !selectedItems.isEmpty();
    }

    @Override
    public String getDisplayName() {
        return subject.getDisplayName();
    }

    @Override
    public String getTypeName() {
        return "Depict";
    }

    @Override
    public void markModified() {
        modified = true;
    }

    @Override
    public void setDescription(String description) {

    }

    @Override
    public String getDescription() {
        return null;
    }
}
