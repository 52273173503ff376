package com.alravia.dbs.browse.loader;

import com.alravia.dbs.diagram.model.Cell;
import com.alravia.dbs.diagram.model.Diagram;
import com.alravia.dbs.diagram.model.ModelTreeNode;
import com.alravia.dbs.diagram.model.DiagramTable;
import com.alravia.dbs.diagram.model.Table;
import com.alravia.dbs.diagram.model.TableNode;
import com.alravia.dbs.diagram.util.swing.SwingUtils;
import com.alravia.dbs.layout.model.Layout;

import java.util.List;

import javax.swing.ImageIcon;

/**
 * A relational data browse of a layout: the tables opened in it, each a root FilterStore with the
 * tables joined from it below. It is kept in the project only once the user chose to save it.
 */
public class BrowseItem extends Diagram implements TableNode {

    public static final ImageIcon ICON = SwingUtils.loadIcon("browse.png");

    private final Layout layout;
    private final Cell filters = new Cell("Tables", "Browse table", this, FilterStore.class, false);
    private boolean saveable = false;
    private boolean temporary = false;
    private boolean pagesVisible = false;
    private boolean selected = false;

    public BrowseItem(Layout layout, String name) {
        super(name);
        this.layout = layout;
    }

    @Override
    public Layout getLayout() {
        return layout;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * The root tables, as FilterStores.
     */
    public List getChildren() {
        return filters;
    }

    /**
     * Opens the table as a new root of this browse.
     */
    public FilterStore createFilter(DiagramTable table) {
        FilterStore store = new FilterStore(this, null, table, null, false);
        filters.add(store);
        return store;
    }

    /**
     * Drops every table of the browse.
     */
    public void clear() {
        filters.clear();
    }

    /**
     * True while the browse has no table yet, as right after it was created.
     */
    public boolean isNew() {
        return filters.isEmpty();
    }

    public boolean isSaveable() {
        return saveable;
    }

    public void setSaveable(boolean saveable) {
        this.saveable = saveable;
    }

    /**
     * A temporary browse is closed when its editor is refreshed.
     */
    public boolean isTemporary() {
        return temporary;
    }

    public void setTemporary(boolean temporary) {
        this.temporary = temporary;
    }

    /**
     * Whether the browse desktop shows the print page outlines.
     */
    public boolean isPagesVisible() {
        return pagesVisible;
    }

    public void setPagesVisible(boolean pagesVisible) {
        this.pagesVisible = pagesVisible;
    }

    @Override
    public void refresh() {
        for (Object store : filters) {
            ((FilterStore) store).refresh();
        }
    }

    @Override
    public Cell[] getChildNodes() {
        return new Cell[]{filters};
    }

    @Override
    public ModelTreeNode getParentNode() {
        return layout.dataBrowses;
    }

    @Override
    public String getTypeName() {
        return "Data Browse";
    }

    @Override
    public ImageIcon getIcon() {
        return ICON;
    }

    @Override
    public Table getTable() {
        return null;
    }
}
