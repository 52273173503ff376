/*
 * Result-tree node: each node wraps one model object, keeps its child result nodes in insertion
 * order and collects the property matches found on that object. SearchRootNode builds the root,
 * grows paths with addChild and records hits with addMatch. MatchTreeCellRenderer and
 * MatchTableModel read them back through hasMatches and getMatches.
 */
package com.alravia.dbs.dialogs.search;

import com.alravia.dbs.diagram.model.Diagram;
import com.alravia.dbs.diagram.model.ModelTreeNode;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.swing.tree.TreeNode;

public class MatchNode implements TreeNode {

    public final ArrayList children = new ArrayList();
    public final ModelTreeNode diagramObject;
    private final MatchNode parent;
    /**
     * Null until the first addMatch; MatchTableModel treats null as no matches.
     */
    private List matches;

    public MatchNode(ModelTreeNode diagramObject) {
        this(null, diagramObject);
    }

    protected MatchNode(MatchNode parent, ModelTreeNode diagramObject) {
        this.diagramObject = diagramObject;
        this.parent = parent;
    }

    public TreeNode getChildAt(int childIndex) {
        return (TreeNode) children.get(childIndex);
    }

    public boolean getAllowsChildren() {
        return !children.isEmpty();
    }

    public Enumeration children() {
        return null;
    }

    public int getIndex(TreeNode node) {
        return children.indexOf(node);
    }

    public TreeNode getParent() {
        return parent;
    }

    public int getChildCount() {
        return children.size();
    }

    public boolean isLeaf() {
        return children.size() == 0;
    }

    public String toString() {
        return diagramObject.toString();
    }

    public void clear() {
        children.clear();
        matches = null;
    }

    public List getMatches() {
        return matches;
    }

    /**
     * Links the new node back to this one as its parent, so getParent and getIndex stay consistent
     * for JTree.
     */
    public MatchNode addChild(Diagram diagramObject) {
        MatchNode newNode = new MatchNode(this, diagramObject);
        children.add(newNode);
        return newNode;
    }

    /**
     * Keeps at most one match per property name: a later hit whose prefix equals an existing one,
     * such as a second "Script", is dropped.
     */
    public void addMatch(Match match) {
        if (matches == null)
            matches = new ArrayList();
        boolean exists = false;
        for (Iterator iterator = matches.iterator(); iterator.hasNext(); ) {
            Match m = (Match) iterator.next();
            if (m.prefix.equals(match.prefix)) {
                exists = true;
                break;
            }
        }

        if (!exists)
            matches.add(match);
    }

    public boolean hasMatches() {
        return (matches != null) && !matches.isEmpty();
    }
}
