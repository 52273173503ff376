/*
 * Reads the dialog's keyword and option boxes into its fields, moves the keyword to the front of
 * the history, and saves history and options to preferences. It then builds a new SearchRootNode
 * over the dialog's model and shows it fully expanded.
 */
package com.alravia.dbs.dialogs.search;

import com.alravia.dbs.project.xml.UsageLimiter;

import java.awt.event.ActionEvent;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.tree.DefaultTreeModel;

/**
 * Runs the search, stores the options and fills the match tree
 */
public class SearchAction extends AbstractAction {

    final SearchDialog dialog;

    public SearchAction(SearchDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent e) {
        dialog.keyword = (String) dialog.keywordCombo.getSelectedItem();
        dialog.caseSensitive = dialog.caseSensitiveBox.isSelected();
        dialog.wholeWords = dialog.wholeWordsBox.isSelected();
        dialog.inComments = dialog.commentsBox.isSelected();

        if ((dialog.keyword != null) && (dialog.keyword.length() > 0)) {
            // Remove then insert at 0 moves a repeated keyword to the front without duplicating
            // it: history [b, a] searching "a" becomes [a, b], stored as lastKeyword0=a,
            // lastKeyword1=b.
            dialog.keywordHistory.remove(dialog.keyword);
            dialog.keywordHistory.add(0, dialog.keyword);
            int i = 0;
            for (Iterator iterator = dialog.keywordHistory.iterator(); iterator.hasNext(); i++) {
                String s = (String) iterator.next();
                UsageLimiter.longPrefs.put("SEARCH:lastKeyword" + i, s);
            }

        }
        UsageLimiter.longPrefs.putBoolean("SEARCH:caseSensitive", dialog.caseSensitive);
        UsageLimiter.longPrefs.putBoolean("SEARCH:wholeWords", dialog.wholeWords);
        UsageLimiter.longPrefs.putBoolean("SEARCH:comments", dialog.inComments);
        SearchRootNode newRootNode = new SearchRootNode(dialog.diagram, dialog.keyword, dialog.caseSensitive, dialog.wholeWords, dialog.inComments);
        dialog.tree.setModel(new DefaultTreeModel(newRootNode));
        // Expanding a row adds rows below it, so passes repeat until the row count stops changing
        // and every level is open.
        int rows = -1;
        while (rows != dialog.tree.getRowCount()) {
            rows = dialog.tree.getRowCount();
            for (int i = 0; i < rows; i++) {
                dialog.tree.expandRow(i);
            }

        }

    }
}
