/*
 * Orders tables so that each one comes after every table its unmarked foreign keys target. The
 * constructor keeps making passes over the input, placing any table whose targets are already
 * placed, until a pass places nothing. Tables still unplaced, such as those in reference cycles or
 * pointing outside the list, are then appended in input order. When asked, it also gathers the
 * unmarked keys of the tables placed by dependency as inline keys. fromDiagram keeps only the
 * TableLayout entries of a diagram.
 */
package com.alravia.dbs.layout.model;

import com.alravia.dbs.diagram.model.DiagramTable;
import com.alravia.dbs.diagram.model.TableCollection;
import com.alravia.dbs.diagram.util.swing.UniqueArrayList;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"rawtypes", "unchecked"})
public class TableSorter {

    private final List<TableLayout> sortedTables = new UniqueArrayList<>();
    private final List<ForeignKey> inlineKeys = new UniqueArrayList<>();

    public static TableSorter fromDiagram(final TableCollection diagram, boolean collectInlineKeys) {
        List tableList = new ArrayList();
        for (DiagramTable diagramTable : (Iterable<DiagramTable>) diagram) {
            if (diagramTable instanceof TableLayout) {
                tableList.add(diagramTable);
            }
        }
        return new TableSorter(tableList, collectInlineKeys);
    }

    public TableSorter(final List tables, boolean collectInlineKeys) {
        boolean changedTableList;
        do {
            changedTableList = false;
            for (Object table1 : tables) {
                TableLayout table = (TableLayout) table1;
                if (!sortedTables.contains(table)) {
                    boolean allRefsAdded = true;
                    for (ForeignKey foreignKey : table.getForeignKeys()) {
                        // Marked keys are ignored; e.g. A references B: pass one skips A, places
                        // B, pass two places A, giving [B, A]; a table referencing itself is never
                        // placed here.
                        if (!foreignKey.isMarked() && !sortedTables.contains(foreignKey.getTargetTable())) {
                            allRefsAdded = false;
                        }
                    }
                    if (allRefsAdded) {
                        sortedTables.add(table);
                        // Only tables placed by dependency contribute inline keys, so keys of
                        // tables appended afterwards are not collected.
                        if (collectInlineKeys) {
                            for (ForeignKey foreignKey : table.getForeignKeys()) {
                                if (!foreignKey.isMarked() && collectInlineKeys) {
                                    inlineKeys.add(foreignKey);
                                }
                            }
                        }
                        changedTableList = true;
                    }
                }
            }
        } while (changedTableList);

        // Leftovers are appended in input order without any ordering among them.
        for (Object table : tables) {
            if (!sortedTables.contains(table)) {
                sortedTables.add((TableLayout) table);
            }
        }
    }

    public List<TableLayout> getSortedTables() {
        return sortedTables;
    }

    public List<ForeignKey> getInlineKeys() {
        return inlineKeys;
    }


}
