package com.alravia.dbs.diagram.fx;

import com.alravia.dbs.diagram.model.Attribute;
import com.alravia.dbs.diagram.model.DiagramRelation;
import com.alravia.dbs.diagram.model.Table;

/**
 * The tool tip texts of a drawing.
 */
public class ToolTipFactory {

    /**
     * Name, data type, NOT NULL and the comment, one a line.
     */
    public static String forAttribute(Attribute attribute) {
        StringBuilder sb = new StringBuilder(attribute.getDisplayName()).append(' ').append(attribute.getDataType());
        if (!attribute.isNullable()) {
            sb.append(" NOT NULL");
        }
        if (attribute.getDescription() != null && !attribute.getDescription().isEmpty()) {
            sb.append('\n').append(attribute.getDescription());
        }
        return sb.toString();
    }

    /**
     * The name of the table that the attribute refers to through a foreign key of its table, or
     * null when the attribute is in none.
     */
    public static String forForeignKey(Attribute attribute, boolean showSchemaName) {
        Table table = attribute.getTable();
        if (table == null) {
            return null;
        }
        for (Object relation : table.getOutgoingRelations()) {
            DiagramRelation fk = (DiagramRelation) relation;
            if (fk.getSourceColumns().contains(attribute) && fk.getTargetTable() != null) {
                Table target = fk.getTargetTable();
                return showSchemaName ? target.getQualifiedName() : target.getDisplayName();
            }
        }
        return null;
    }
}
