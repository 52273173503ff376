/*
 * Table model showing one result node's matches as rows, with the property name in column 0 and
 * the highlighted excerpt in column 1.
 */
package com.alravia.dbs.dialogs.search;

import javax.swing.table.AbstractTableModel;

/**
 * Model for list of property matches
 */
public class MatchTableModel extends AbstractTableModel {

    public final MatchNode node;

    public String getColumnName(int columnIndex) {
        return columnIndex != 0 ? "Text" : "Property";
    }

    public MatchTableModel(MatchNode node) {
        this.node = node;
    }

    public int getRowCount() {
        return node.getMatches() == null ? 0 : node.getMatches().size();
    }

    public int getColumnCount() {
        return 2;
    }

    /**
     * Rows exist only when getRowCount is nonzero, so the match list is non-null whenever this is
     * called.
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        Match match = (Match) node.getMatches().get(rowIndex);
        return columnIndex != 0 ? match.getHighlightedHtml() : match.getPrefixHtml();
    }

}
