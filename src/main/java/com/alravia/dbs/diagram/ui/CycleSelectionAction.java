/*
 * Moves the column selection to the next or previous column of the same table, wrapping at either
 * end, then shows the column tip and repaints.
 */
package com.alravia.dbs.diagram.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import com.alravia.dbs.diagram.model.Column;
import com.alravia.dbs.diagram.model.Table;

public class CycleSelectionAction extends AbstractAction {

    private final boolean reverse;
    final DiagramCanvas diagramPanel;

    public CycleSelectionAction(DiagramCanvas diagramPanel, boolean reverse) {
        super();
        this.diagramPanel = diagramPanel;
        this.reverse = reverse;
    }

    public void actionPerformed(ActionEvent event) {
        Column selectedColumn = diagramPanel.getSelectedColumn();
        if (selectedColumn != null) {
            Table table = selectedColumn.getTable();
            // If the column is not in the list, indexOf gives -1, so a forward step lands on index
            // 0.
            int index = table.getColumns().indexOf(selectedColumn);
            int count = table.getColumns().size();
            if (count > 0) {
                // Java's % keeps the sign, so a backward step from index 0 in a 5-column table
                // gives -1 % 5 = -1, which the next line turns into 4.
                int newIndex = (index + (reverse ? -1 : 1)) % count;
                if (newIndex < 0)
                    newIndex += count;
                Column newColumn = (Column) table.getColumns().get(newIndex);
                diagramPanel.setSelectedColumn(newColumn);
                diagramPanel.setFlag(true);
                diagramPanel.showColumnTip();
                diagramPanel.repaint();
            }
        }
    }
}
