package com.alravia.dbs.diagram.model;

import com.alravia.dbs.diagram.util.compatibility.ArrayEnumeration;
import com.alravia.dbs.diagram.util.common.TextUtils;

import java.util.Enumeration;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * A node in an object dependency diagram.
 *
 */
public abstract class Diagram implements ColumnProvider, ModelTreeNode, Comparable {
    /**
     * Never null: the constructor rejects null and rename replaces null with an empty string.
     */
    private String name = null;
    private String description = null;
    private boolean modified = false;

    public Diagram(String name) {
        // A null name is rejected at construction, so later code can call methods on name without
        // a null check.
        if (name == null)
            throw new NullPointerException();
        else
            this.name = name;
    }

    @Override
    public String getDisplayName() {
        return name;
    }

    /**
     * Renames this database object and notifies the diagram manager.
     */
    public boolean rename(String to) {
        // A null target is never equal to the current name, so renaming to null always stores ""
        // and reports a change.
        if (!name.equals(to)) {
            name = (to != null) ? to : "";
            // The change event is sent only when the name actually changes.
            notifyChange(new NodeChangeEvent(this, ChangeType.changed));
            return true;
        } else {
            return false;
        }
    }

    @Override
    public String toString() {
        return getDisplayName();
    }

    /**
     * Refreshes this object's structure.
     *
     */
    public abstract void refresh();

    /**
     * Clears the modified flag of this provider.
     */
    public void clearModified() {
        modified = false;
    }

    /**
     * Marks this provider as modified, that is deleted: the owner drops it on its next refresh.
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
     * Returns the TreePath of a descendant, including all its ancestors up to its root.
     *
     */
    public static TreePath getTreePath(TreeNode target) {
        assert target != null;

        // The path runs from the topmost ancestor down to the target, built by recursion up the
        // parent chain.
        if (target.getParent() == null) {
            return new TreePath(target);
        } else {
            return getTreePath(target.getParent()).pathByAddingChild(target);
        }
    }

    /**
     * Gets the TreePath to a certain node from one of its ancestors.
     *
     */
    public static TreePath getTreePathTo(TreeNode root, ModelTreeNode tail) {
        assert root != null && tail != null;

        // Root is compared by identity; if it is not an ancestor, the path starts at tail's
        // topmost ancestor.
        if (tail.getParentNode() != null && root != tail) {
            return getTreePathTo(root, tail.getParentNode()).pathByAddingChild(tail);
        } else {
            return new TreePath(tail);
        }
    }

    /**
    * Returns the current description of this provider, if any.
     */
    @Override
    public String getDescription() {
        return description;
    }

    /**
     * Returns the current description or an empty string.
     */
    public String getCommentText() {
        return (description != null) ? description : "";
    }

    /**
     * Sets the current description of this provider, if any.
     */
    @Override
    public void setDescription(String description) {
        // Blank text is stored as null, so getDescription never returns a blank string.
        this.description = TextUtils.isNotBlank(description) ? description : null;
    }

    /**
     * Returns null if the string is empty.
     */
    public static String cleanText(String _source) {
        // Only a zero-length string becomes null; whitespace is kept.
        if (_source != null && _source.length() == 0)
            return null;
        else
            return _source;
    }

    /**
     * Pastes the characters of a string as a single line of text.
     */
    public static String cleanDefaultValue(String content) {
        if (content == null) {
            return null;
        }

        StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < content.length(); i++) {
            char ch = content.charAt(i);
            // Line breaks are removed without inserting a space, so "a\r\nb " becomes "ab".
            if (ch != '\n' && ch != '\r') {
                buffer.append(ch);
            }
        }

        return buffer.toString().trim();
    }

    /**
     * Compares the names of this node and another. Returns -1 if either is missing.
     */
    public int compareByName(Diagram other) {
        // Returns -1 when other is null, so this ordering is not symmetric for missing values.
        if (other == null || name == null)
            return -1;
        else
            return name.compareTo(other.getDisplayName());
    }

    /**
     * Tests if this node is the same kind of node and has the same name as another.
     */
    public boolean isSameNameIgnoreCase(Diagram other) {
        // Different classes never match, even with equal names.
        return (other != null && getClass() == other.getClass() && name.equalsIgnoreCase(other.getDisplayName()));
    }

    /**
     * Returns any extra nodes that should also be displayed when showing this one.
     */
    public Cell[] getExtraNodes() {
        return null;
    }

    /**
     * other must not be null; calling getClass on it would throw.
     */
    public boolean sameAs(Diagram other) {
        return (getClass() == other.getClass() && name.equalsIgnoreCase(other.getDisplayName()));
    }

    /**
     * Returns a string containing a list of elements.
     *
     */
    public static String joinNames(List _elements) {
        StringBuilder elemList = new StringBuilder();
        boolean first = true;
        for (Object element : _elements) {
            // For example, ["a", "b"] gives "a, b"; an empty list gives "".
            elemList.append(first ? "" : ", ").append(element);
            first = false;
        }
        return elemList.toString();
    }

    /**
     * Returns the child nodes, or null for a leaf.
     */
    public abstract Cell[] getChildNodes();

    /**
     * Returns the index of the specified child in this node's list of children.
     */
    @Override
    public int getIndex(TreeNode node) {
        // getChildNodes is called on every step, so subclasses should keep returning the same
        // array while a lookup runs.
        if (getChildNodes() != null) {
            for (int n = 0; n < getChildNodes().length; n++) {
                // Children are matched by identity, not equals.
                if (getChildNodes()[n] == node) {
                    return n;
                }
            }
        }
        return -1;
    }

    /**
     * Returns the number of child nodes.
     */
    @Override
    public int getChildCount() {
        return getChildNodes() != null ? getChildNodes().length : 0;
    }

    /**
     * Gets a list of child nodes for this node.
     */
    @Override
    @SuppressWarnings("unchecked")
    public Enumeration children() {
        return new ArrayEnumeration(getChildNodes());
    }

    /**
     * Returns the child node at the specified index.
     */
    @Override
    public TreeNode getChildAt(int _index) {
        // An index outside the child array throws ArrayIndexOutOfBoundsException.
        return getChildNodes() != null ? getChildNodes()[_index] : null;
    }

    /**
     * Returns whether this node is a leaf node.
     */
    @Override
    public boolean isLeaf() {
        return getChildNodes() == null;
    }

    /**
     * Tests if this node can contain other objects.
     */
    @Override
    public boolean getAllowsChildren() {
        return getChildNodes() != null;
    }

    /**
     * Returns the parent of this node.
     */
    @Override
    public abstract ModelTreeNode getParentNode();

    /**
     * Returns the kind of database object rendered by this node.
     */
    @Override
    public abstract String getTypeName();

    /**
     * Returns the icon for this diagram node.
     */
    public abstract javax.swing.ImageIcon getIcon();

    /**
     * Passes a change event up to the root node.
     *
     */
    @Override
    public void notifyChange(ChangeEvent _event) {
        ModelTreeNode root = this;
        // The top node, which has no parent, must handle notifyChange itself; this method would
        // otherwise keep calling itself on the root.
        while (root.getParentNode() != null) {
            root = root.getParentNode();
        }
        root.notifyChange(_event);
    }

    /**
     * Gets a child node by name.
     */
    @Override
    public ModelTreeNode findChild(String name) {
        if (getChildNodes() != null)
            for (Cell child : getChildNodes()) {
                // Case-insensitive; the first child with a matching name is returned.
                if (child.name.equalsIgnoreCase(name)) {
                    return child;
                }
            }
        return null;
    }

    @Override
    public TreeNode getParent() {
        return getParentNode();
    }

    @Override
    public int compareTo(Object o) {
        // Throws ClassCastException when o is not a Diagram.
        return compareByName((Diagram) o);
    }
}
