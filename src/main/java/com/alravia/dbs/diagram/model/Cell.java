/*
 * Keeps a list of child diagram items that also acts as a Swing tree branch and as a column
 * provider for its owner. When sorted is true, items added through add, addChild or addAll go into
 * display-name order through insert and NAME_ORDER; when it is false they are appended. add,
 * addAll, remove, removeAt, removeAll and clear send NodeChangeEvents, which notifyChange hands to
 * the topmost ancestor reached through owner. Name lookups prefer an exact match over a
 * case-insensitive one, and the naming helpers build names that no current item uses. Iteration
 * runs over a CopyOnWriteArrayList snapshot, so removeDeleted can remove items inside its own
 * loop.
 */
package com.alravia.dbs.diagram.model;

import java.text.DecimalFormat;
import java.util.Collection;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.tree.TreeNode;

import com.alravia.dbs.diagram.util.common.TextUtils;
import com.alravia.dbs.diagram.util.compatibility.CollectionEnumeration;

public class Cell<T> extends CopyOnWriteArrayList<T> implements ColumnProvider, ModelTreeNode {

    protected final String name;
    public final Diagram owner;
    public final Class type;
    /**
     * When true, insert keeps items in display-name order; moveUp, moveDown and moveBefore still
     * reorder items freely.
     */
    public final boolean sorted;
    public final String typeName;
    protected boolean changed = false;
    /**
     * Splits off a trailing underscore and digits; the greedy first group keeps any earlier
     * suffixes, so "a_1_2" gives "a_1" and "2".
     */
    private final static Pattern SUFFIX_PATTERN = Pattern.compile("(.+)_(\\d+)", Pattern.CASE_INSENSITIVE);

    public Cell(String name, String userType, Diagram owner, Class type) {
        this(name, userType, owner, type, true);
    }

    /**
     * Only name and userType are checked. A null owner is accepted and makes this cell its own
     * root, so notifyChange then drops every event.
     */
    public Cell(String name, String userType, Diagram owner, Class type, boolean sorted) {
        if (name == null || userType == null) {
            throw new NullPointerException();
        }
        this.name = name;
        this.typeName = userType;
        this.owner = owner;
        this.type = type;
        this.sorted = sorted;
    }

    public Class getType() {
        return type;
    }

    public Class getNodeClass() {
        return type;
    }

    /**
     * Every item is cast to Diagram. An exact match returns at once; otherwise the last
     * case-insensitive match wins, so with "Orders" and "ORDERS" present, "orders" returns
     * "ORDERS".
     */
    public T getByName(String name) {
        if (name == null) {
            return null;
        }
        T caseInsensitiveMatch = null;
        for (Iterator<T> i = this.iterator(); i.hasNext(); ) {
            T item = i.next();
            Diagram diagram = (Diagram) item;
            if (name.equals(diagram.getDisplayName())) {
                return item;
            } else if (name.equalsIgnoreCase(diagram.getDisplayName())) {
                caseInsensitiveMatch = item;
            }
        }
        return caseInsensitiveMatch;
    }

    /**
     * The lookup ignores case, so "orders" counts as taken while "Orders" exists. A name held by
     * the very object passed in counts as free, so an item may keep its own name.
     */
    public boolean isNameAvailable(String name, Object diagram) {
        if (TextUtils.isBlank(name)) return false;
        T existing = this.getByName(name);
        return (existing == null || existing == diagram);
    }

    //Implementing TreeNode interface
    @Override
    public boolean getAllowsChildren() {
        return true;
    }

    @Override
    public int getIndex(TreeNode treeNode) {
        return indexOf(treeNode);
    }

    @Override
    public int getChildCount() {
        return this.size();
    }

    @Override
    public Enumeration children() {
        return new CollectionEnumeration(this);
    }

    @Override
    public boolean isLeaf() {
        return false;
    }

    /**
     * An index at or past size gives null instead of an exception; elements are cast to Diagram.
     */
    @Override
    public javax.swing.tree.TreeNode getChildAt(int i) {
        return ((i < this.size()) ? (Diagram) get(i) : null);
    }

    public Diagram getOwner() {
        return owner;
    }

    /**
     * The check rejects index == size, for which removeAt would throw.
     */
    public boolean moveUp(int index) {
        if (index < 1 || index > this.size() - 1) {
            return false;
        }
        // removeAt fires a removed event, but the inherited add(int, T) fires none and ignores
        // sorted; [A,B,C] with index 2 becomes [A,C,B].
        add(index - 1, removeAt(index));
        return true;
    }

    public boolean moveDown(int index) {
        // index == size - 1 fails the check, since reinserting at size + 1 - 1 would be out of
        // range after the removal.
        if (index < 0 || index > this.size() - 2) {
            return false;
        }
        // [A,B,C] with index 0: the removal leaves [B,C], and reinserting at 1 gives [B,A,C].
        add(index + 1, removeAt(index));
        return true;
    }

    /**
     * In this class getDiagramTable returns null.
     */
    @Override
    public Table getTable() {
        return getDiagramTable();
    }

    public DiagramTable getDiagramTable() {
        return null;
    }

    /**
     * Tries prefix plus a counter from 000 upward until no item's display name equals it exactly;
     * with "Diagram000" and "Diagram001" present, "Diagram002" is returned. DecimalFormat only
     * pads to three digits, so counter 1000 yields "1000".
     */
    public String nextNumberedName(String prefix) {
        DecimalFormat formatter = new DecimalFormat("000");
        int suffix = 0;
        boolean inUse;
        String name = null;
        do {
            inUse = false;
            name = prefix + formatter.format(suffix);
            for (Iterator i = this.iterator(); i.hasNext(); ) {
                Diagram subNode = (Diagram) i.next();
                if (subNode.getDisplayName().equals(name)) {
                    inUse = true;
                }
            }
            suffix++;
        } while (inUse);
        return name;
    }

    public boolean isChanged() {
        return changed;
    }

    /**
     * Removing an item that sat before the target shifts the target down one place, hence index2 -
     * 1. [A,B,C,D] moving A before C: indexes 0 and 2, the removal gives [B,C,D], inserting at 1
     * gives [B,A,C,D]; moving D before B inserts at 1, giving [A,D,B,C]. Only the removal fires an
     * event.
     */
    public boolean moveBefore(ColumnProvider item, ColumnProvider target) {
        if (this.contains(item) && this.contains(target)) {
            int index1 = this.indexOf(item);
            int index2 = this.indexOf(target);
            this.remove(item);
            this.add(index1 < index2 ? index2 - 1 : index2, (T) item);
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        return name;
    }


    /**
     * A name already ending in _digits restarts counting from its own number, and its base name
     * alone is not checked, so "orders_5" comes back unchanged when free. A plain name is returned
     * as is when free; otherwise counting starts at 1, so "orders" with "orders" and "orders_1"
     * present gives "orders_2". Digits beyond int range make Integer.valueOf throw
     * NumberFormatException.
     */
    public String uniqueName(String name) {
        int i = 1;
        Matcher managed = Cell.SUFFIX_PATTERN.matcher(name);
        if (managed.matches()) {
            name = managed.group(1);
            i = Integer.valueOf(managed.group(2));
        } else {
            if (this.getByName(name) == null) {
                return name;
            }
        }
        while (this.getByName(name + "_" + i) != null) {
            i++;
        }
        return name + "_" + i;
    }

    /**
     * Compares display names with String.compareTo, so uppercase names sort before lowercase ones.
     */
    private static final Comparator NAME_ORDER = new NameComparator();

    /**
     * Stops at the first item not less than the new one, so names [b, d] plus c give [b, c, d],
     * and a name equal to an existing one goes before it. super.add is used because this class's
     * add calls addChild, which would call insert again.
     */
    private void insert(T newDiagram) {
        int i = 0;
        if (!sorted) {
            super.add(newDiagram);
        } else {
            while (i < this.size() && NAME_ORDER.compare(this.get(i), newDiagram) < 0) {
                i++;
            }
            super.add(i, newDiagram);
        }
    }

    public boolean addChild(T subDiagram) {
        insert(subDiagram);
        // The event index comes from indexOf after the insertion, which is the first equal element
        // if duplicates exist.
        notifyChange(new NodeChangeEvent(this, ChangeType.insert, this.indexOf(subDiagram)));
        return true;
    }

    /**
     * Each item is inserted without an event of its own, and a single structureChanged event
     * follows, even for an empty collection.
     */
    @Override
    public boolean addAll(Collection diagrams) {
        for (Object node : diagrams) {
            insert((T) node);
        }
        notifyChange(new NodeChangeEvent(this, ChangeType.structureChanged));
        return true;
    }

    /**
     * The event goes out before the removal, so listeners still find the item at index.
     */
    @Override
    public boolean remove(Object subDiagram) {
        int index = indexOf(subDiagram);
        if (index > -1) {
            notifyChange(new NodeChangeEvent(this, ChangeType.removed, index, subDiagram));
            return super.remove(subDiagram);
        } else {
            return false;
        }
    }

    /**
     * A structureChanged event is sent whether or not anything was removed.
     */
    @Override
    public boolean removeAll(Collection diagrams) {
        boolean removed = super.removeAll(diagrams);
        notifyChange(new NodeChangeEvent(this, ChangeType.structureChanged));
        return removed;
    }

    /**
     * An out-of-range index throws before any event is sent; a removed null element sends no
     * event.
     */
    public T removeAt(int index) {
        T removedChild = super.remove(index);
        if (removedChild != null) {
            notifyChange(new NodeChangeEvent(this, ChangeType.removed, index, removedChild));
        }
        return removedChild;
    }

    @Override
    public void clear() {
        super.clear();
        notifyChange(new NodeChangeEvent(this, ChangeType.structureChanged));
    }

    /**
     * Events are delivered through the topmost ancestor, when the cell has one.
     */
    @Override
    public void notifyChange(ChangeEvent cEvent) {
        // With a null owner the loop never runs and root stays this; calling notifyChange on it
        // would recurse without end, so the event is dropped.
        ModelTreeNode root = this;
        while (root.getParentNode() != null) {
            root = root.getParentNode();
        }
        if (root != this) {
            root.notifyChange(cEvent);
        }
    }

    /**
     * Compares item by item in list order with Diagram.sameAs, so the same items in another order
     * differ; the loop runs to the end even after a mismatch.
     */
    public boolean sameAs(Cell anotherDiagramNodeList) {
        if (anotherDiagramNodeList ==null || this.size() != anotherDiagramNodeList.size()) {
            return false;
        }
        boolean equal = true;
        for (int i = 0; i < this.size(); i++) {
            if (!((Diagram) this.get(i)).sameAs((Diagram) anotherDiagramNodeList.get(i))) {
                equal = false;
            }
        }
        return equal;
    }


    @Override
    public String getDisplayName() {
        return name;
    }

    /**
     * Identity replaces the element-wise list equality, so contains and indexOf in parent lists
     * find only this very cell.
     */
    @Override
    public boolean equals(Object diagram) {
        return this == diagram;
    }

    /**
     * Built from the final fields rather than the elements, so the hash stays fixed as children
     * are added or removed.
     */
    @Override
    public int hashCode() {
        int result = 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (owner != null ? owner.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (sorted ? 1 : 0);
        result = 31 * result + (typeName != null ? typeName.hashCode() : 0);
        return result;
    }

    @Override
    public String getTypeName() {
        return name;
    }

    @Override
    public void markModified() {
    }

    @Override
    public boolean isModified() {
        return false;
    }

    @Override
    public void setDescription(String title) {
    }

    @Override
    public String getDescription() {
        return null;
    }

    /**
     * Items whose isModified is true are removed, with a removed event each; the rest are
     * refreshed.
     */
    public void removeDeleted() {
        for (Iterator i = iterator(); i.hasNext(); ) {
            Diagram d = (Diagram) i.next();
            if (d.isModified()) {
                remove(d);
            } else {
                d.refresh();
            }
        }
    }

    //Implementing List interface
    @Override
    public T remove(int i) {
        // Routed through removeAt, so index-based removal from List code also sends an event.
        return removeAt(i);
    }

    /**
     * Routed through addChild, so a plain add also keeps name order and sends an insert event.
     */
    @Override
    public boolean add(T d) {
        return addChild(d);
    }

    /**
     * The owner is the parent; notifyChange climbs this link.
     */
    @Override
    public ModelTreeNode getParentNode() {
        return getOwner();
    }

    @Override
    public ModelTreeNode findChild(String name) {
        return (ModelTreeNode) getByName(name);
    }

    @Override
    public javax.swing.tree.TreeNode getParent() {
        return getOwner();
    }
}
