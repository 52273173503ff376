/*
 * Turns the rows of an explain-plan result into a tree of Gantt entries. populate hangs one child
 * entry per row under its parent row, or under this root. layoutRange then gives each leaf its own
 * unit slot and each parent the span of its children. addRelations walks the finished tree, adding
 * links to a relation model.
 */
package com.alravia.dbs.data.result;

import com.jidesoft.gantt.DefaultGanttEntry;
import com.jidesoft.gantt.DefaultGanttEntryRelation;
import com.jidesoft.gantt.GanttEntryRelationModel;
import com.jidesoft.range.IntegerRange;
import com.alravia.dbs.rdbms.DatabaseDialect;

public class ExplainPlanEntry extends DefaultGanttEntry{

    private final Object[] values;

    public ExplainPlanEntry(){
        super("Explain plan");
        values = null;
    }

    public ExplainPlanEntry(String text, Object[] values){
        super(text, Integer.class, new IntegerRange(1, 2), 0d);
        this.values = values;
    }

    public void populate(ResultTableModel resultTableModel, DatabaseDialect dbsDialect){
        ExplainPlanEntry[] ganttEntries = new ExplainPlanEntry[resultTableModel.getRowCount()];
        int[] parentIds = dbsDialect.parentIndexes(resultTableModel);
        if (resultTableModel.getColumnCount()>0 && resultTableModel.getRowCount() > 0) {
            for (int i = 0; i < parentIds.length; i++) {
                String nodeText = dbsDialect.nodeText(resultTableModel, i);
                ExplainPlanEntry explainPlanEntry = new ExplainPlanEntry(nodeText, resultTableModel.getRow(i));
                ganttEntries[i] = explainPlanEntry;
                int parentId = parentIds[i];
                // A parent index outside 0 to i-1, such as -1 or a later row, has no entry built
                // yet, so that row hangs off this root instead.
                ExplainPlanEntry explainParentEntry = parentId >-1 && parentId < i ? ganttEntries[parentId] : this;
                explainParentEntry.addChild(explainPlanEntry);
                explainParentEntry.setExpanded(true);
            }
        }
        layoutRange(1);
    }

    /**
     * Links consecutive leaf siblings in order, and links an entry's last child back to
     * it.
     */
    public void addRelations(GanttEntryRelationModel relationshipModel){
        ExplainPlanEntry last = null;
        for(int i=0; i<getChildrenCount(); i++){
            ExplainPlanEntry child = (ExplainPlanEntry)getChildAt(i);
            child.addRelations(relationshipModel);
            if (last != null && !last.hasChildren() && !child.hasChildren()) {
                relationshipModel.addEntryRelation(new DefaultGanttEntryRelation(last, child, 1));
            }
            last = child;
        }
        if (hasChildren() && last != null) {
            relationshipModel.addEntryRelation(new DefaultGanttEntryRelation(last, this, 1));
        }
    }

    /**
     * Returns the next free slot. With two leaf children and start 1, the leaves get 1 to 2 and 2
     * to 3, this entry gets 1 to 3, and 3 is returned.
     */
    public int layoutRange(int start){
        int last = start;
        for(int i=0; i<getChildrenCount(); i++){
            last = ((ExplainPlanEntry)getChildAt(i)).layoutRange(last);
        }
        if ( getChildrenCount() == 0){
            setRange(new IntegerRange(last, last + 1));
            last++;
        }else{
            setRange(new IntegerRange(start, last));
        }
        return last;
    }

    @Override
    public Object getValueAt(int column) {
        // Column 0, and every column of the root that has no values, comes from the superclass;
        // other columns index straight into the row's values.
        return column > 0 && values != null ? values[column] : super.getValueAt(column);
    }

}
