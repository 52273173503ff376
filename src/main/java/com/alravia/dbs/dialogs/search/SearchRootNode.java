/*
 * Root of a result tree that runs the search when constructed: buildTree walks the model
 * depth-first and checks each Diagram's text properties against the keyword. Each hit becomes a
 * Match, and searchProperty creates or reuses result nodes along the object's chain of Diagram
 * ancestors, so matches appear under the same nesting as in the model.
 */
package com.alravia.dbs.dialogs.search;

import com.alravia.dbs.diagram.model.Diagram;
import com.alravia.dbs.diagram.model.ModelTreeNode;
import com.alravia.dbs.layout.model.Column;
import com.alravia.dbs.layout.model.ViewLayout;
import com.alravia.dbs.sql.statement.DbObjectNode;

import java.util.ArrayList;
import java.util.Iterator;

public class SearchRootNode extends MatchNode {

    private final String keyword;
    private final boolean caseSensitive;
    private final boolean wholeWords;
    private final boolean inComments;
    public SearchRootNode(ModelTreeNode diagramModel, String keyword, boolean caseSensitive, boolean wholeWords, boolean inComments) {
        super(diagramModel);
        this.keyword = keyword;
        this.caseSensitive = caseSensitive;
        this.wholeWords = wholeWords;
        this.inComments = inComments;
        buildTree(diagramModel);
    }

    /**
     * Model nodes that are not Diagram are not searched, but their children still are.
     */
    public void buildTree(ModelTreeNode diagramObject) {
        if(diagramObject instanceof Diagram) {
            Diagram obj = (Diagram)diagramObject;
            searchProperty(obj, "Name", obj.getDisplayName());
            if(obj instanceof ViewLayout) {
                searchProperty(obj, "Script", ((ViewLayout)obj).getComment());
            }
            if(obj instanceof DbObjectNode) {
                searchProperty(obj, "Script", ((DbObjectNode)obj).getLabel());
            }
            if(obj instanceof Column) {
                searchProperty(obj, "Defo", ((Column)obj).getDefaultValue());
                searchProperty(obj, "Enum", ((Column)obj).getEnumValues());
            }
            if(inComments) {
                searchProperty(obj, "Comment", obj.getCommentText());
            }
        }
        for(int i = 0; i <diagramObject.getChildCount(); i++) {
            ModelTreeNode child = (ModelTreeNode)diagramObject.getChildAt(i);
            buildTree(child);
        }
    }

    public void searchProperty(Diagram diagram, String propertyName, String value) {
        Match match = null;
        if(value != null) {
            int len = value.length();
        // Whole-words mode compares the entire value with the keyword, not words within it:
        // keyword "id" matches value "ID" when case-insensitive but never "user id"; the highlight
        // then covers the full value.
        if(wholeWords) {
            if((!caseSensitive && keyword.equalsIgnoreCase(value.toLowerCase())) || (caseSensitive && keyword.equals(value))) {
                match = new Match(propertyName, value, 0, keyword.length());
            }
        } else {
            int index;
            // index is assigned inside the condition; a case-insensitive search lowercases both
            // sides, while the excerpt is cut from the original value so its case is kept. An
            // empty keyword is found at index 0 in any value.
            if((!caseSensitive && (index = value.toLowerCase().indexOf(keyword.toLowerCase())) > -1) || (caseSensitive && (index = value.indexOf(keyword)) > -1)) {
                // The excerpt keeps up to 20 characters on each side, marked with "..." when cut:
                // a value of length 50 with a 3-character keyword at 30 gives pre "..." plus
                // characters 10 to 29 (preLen 23), found 30 to 32, post 33 to 49 since only 17
                // remain, and highlight offsets 23 and 26.
                String pre = index > 20? "..." + value.substring(index - 20, index): value.substring(0, index);
                int preLen = pre.length();
                int start = index + keyword.length();
                String found = value.substring(index, start);
                String excerpt = pre + found;
                String post = len - start > 20? value.substring(start, start + 20) + "...": value.substring(start);
                excerpt += post;
                match = new Match(propertyName, excerpt, preLen, preLen + keyword.length());
            }
        }
        if(match != null) {
            // parents becomes the Diagram ancestors of the hit object, outermost first, ending
            // with the object; ancestors that are not Diagram are left out.
            ArrayList parents = new ArrayList();
            ModelTreeNode parent = diagram;
            parents.add(diagram);
            while((parent = parent.getParentNode()) != null) {
                if(parent instanceof Diagram) {
                    parents.add(0, parent);
                }
            }
            // Walks that chain from the root, reusing the root itself or a child whose
            // diagramObject is the same instance (==), and adding a child only when none exists,
            // so each object appears once under its parent.
            MatchNode node = this;
            for(Iterator iterator = parents.iterator(); iterator.hasNext();) {
                Diagram obj = (Diagram)iterator.next();
                MatchNode child = null;
                if(node.diagramObject == obj) {
                    child = node;

                } else {
                    for(Iterator childIterator = node.children.iterator(); childIterator.hasNext();) {
                        MatchNode next = (MatchNode)childIterator.next();
                        if(next.diagramObject != obj){
                            continue;
                        }

                        child = next;
                    }

                }
                if(child == null) {
                    child = node.addChild(obj);
                }
                node = child;
            }

            node.addMatch(match);
        }
    }

}

}
