package com.jidesoft.tree;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BiConsumer;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Stand-in for JIDE's commercial filterable tree model (not on any registry): shows the nodes of a
 * source tree model (the same node objects) whose text holds the filter text, ignoring case, with
 * the parents that lead to them. Without filter text it shows the whole source and passes its
 * events on; with one, a change of the source filters again and restructures the tree.
 */
public class FilterableTreeModel implements TreeModel {

    private final TreeModel source;
    private final EventListenerList listeners = new EventListenerList();
    private String filterText = "";
    private boolean matchesLeafNodeOnly;
    private boolean hideEmptyParentNode;
    private boolean keepAllChildren;
    /** The children shown of each node, while there is filter text. */
    private final Map<Object, List<Object>> shownChildren = new HashMap<>();

    public FilterableTreeModel(TreeModel source) {
        this.source = source;
        source.addTreeModelListener(new TreeModelListener() {
            public void treeNodesChanged(TreeModelEvent e) {
                sourceChanged(e, TreeModelListener::treeNodesChanged);
            }

            public void treeNodesInserted(TreeModelEvent e) {
                sourceChanged(e, TreeModelListener::treeNodesInserted);
            }

            public void treeNodesRemoved(TreeModelEvent e) {
                sourceChanged(e, TreeModelListener::treeNodesRemoved);
            }

            public void treeStructureChanged(TreeModelEvent e) {
                sourceChanged(e, TreeModelListener::treeStructureChanged);
            }
        });
    }

    private void sourceChanged(TreeModelEvent e, BiConsumer<TreeModelListener, TreeModelEvent> passOn) {
        if (isFiltered()) {
            filter();
        } else {
            for (TreeModelListener listener : listeners.getListeners(TreeModelListener.class)) {
                passOn.accept(listener, e);
            }
        }
    }

    public boolean isFiltered() {
        return !filterText.isEmpty();
    }

    public void setFilterText(String filterText) {
        this.filterText = filterText == null ? "" : filterText;
        filter();
    }

    /** Only leaves are matched; a parent shows when it leads to a matching leaf. */
    public void setMatchesLeafNodeOnly(boolean matchesLeafNodeOnly) {
        this.matchesLeafNodeOnly = matchesLeafNodeOnly;
    }

    /** A parent that matches nothing and leads to no match is hidden; otherwise it shows, empty. */
    public void setHideEmptyParentNode(boolean hideEmptyParentNode) {
        this.hideEmptyParentNode = hideEmptyParentNode;
    }

    /** A node that matches shows all the nodes below it. */
    public void setKeepAllChildren(boolean keepAllChildren) {
        this.keepAllChildren = keepAllChildren;
    }

    private void filter() {
        shownChildren.clear();
        if (isFiltered()) {
            keep(source.getRoot(), false);
        }
        TreeModelEvent event = new TreeModelEvent(this, new TreePath(source.getRoot()));
        for (TreeModelListener listener : listeners.getListeners(TreeModelListener.class)) {
            listener.treeStructureChanged(event);
        }
    }

    /** Works out the shown children of the node; true when the node itself is shown. */
    private boolean keep(Object node, boolean ancestorMatches) {
        boolean leaf = source.isLeaf(node);
        boolean matches = (!matchesLeafNodeOnly || leaf)
                && String.valueOf(node).toLowerCase(Locale.ROOT).contains(filterText.toLowerCase(Locale.ROOT));
        List<Object> children = new ArrayList<>();
        for (int i = 0; i < source.getChildCount(node); i++) {
            Object child = source.getChild(node, i);
            if (keep(child, ancestorMatches || (matches && keepAllChildren))) {
                children.add(child);
            }
        }
        shownChildren.put(node, children);
        return ancestorMatches || matches || !children.isEmpty() || (!leaf && !hideEmptyParentNode);
    }

    @Override
    public Object getRoot() {
        return source.getRoot();
    }

    @Override
    public Object getChild(Object parent, int index) {
        return isFiltered() ? shownChildren.get(parent).get(index) : source.getChild(parent, index);
    }

    @Override
    public int getChildCount(Object parent) {
        if (!isFiltered()) {
            return source.getChildCount(parent);
        }
        List<Object> children = shownChildren.get(parent);
        return children == null ? 0 : children.size();
    }

    @Override
    public boolean isLeaf(Object node) {
        return source.isLeaf(node);
    }

    @Override
    public void valueForPathChanged(TreePath path, Object newValue) {
        source.valueForPathChanged(path, newValue);
    }

    @Override
    public int getIndexOfChild(Object parent, Object child) {
        if (!isFiltered()) {
            return source.getIndexOfChild(parent, child);
        }
        List<Object> children = shownChildren.get(parent);
        return children == null ? -1 : children.indexOf(child);
    }

    @Override
    public void addTreeModelListener(TreeModelListener listener) {
        listeners.add(TreeModelListener.class, listener);
    }

    @Override
    public void removeTreeModelListener(TreeModelListener listener) {
        listeners.remove(TreeModelListener.class, listener);
    }
}
