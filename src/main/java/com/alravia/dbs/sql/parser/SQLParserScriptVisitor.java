/*
 * Builds the project's layout model from parsed DDL statements. Each visit takes one JSqlParser
 * statement and writes tables, columns, indexes, foreign keys, comments, views or check
 * constraints through the inherited parser. Tables are fetched or created with
 * parser.getOrCreateTable, so a later ALTER or COMMENT reaches a table made by an earlier CREATE
 * TABLE. CREATE TABLE, CREATE INDEX and ALTER ... ADD all go through addIndex, which hands
 * foreign-key indexes to addForeignKey. Column lookups by name skip unknown names, so a constraint
 * only links columns already in the model when it is read.
 */
package com.alravia.dbs.sql.parser;

import com.alravia.dbs.deadlock.Logger;
import com.alravia.dbs.diagram.util.util.StringUtil;
import com.alravia.dbs.layout.model.Column;
import com.alravia.dbs.layout.model.DataType;
import com.alravia.dbs.layout.model.ForeignKey;
import com.alravia.dbs.layout.model.ForeignKeyAction;
import com.alravia.dbs.layout.model.IndexType;
import com.alravia.dbs.layout.model.Schema;
import com.alravia.dbs.layout.model.TableLayout;
import com.alravia.dbs.layout.model.ViewLayout;
import com.alravia.dbs.rdbms.DatabaseDialect;
import com.alravia.dbs.rdbms.RdbmsSyntax;
import com.alravia.dbs.sys.DoNotObfuscate;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import net.sf.jsqlparser.statement.alter.Alter;
import net.sf.jsqlparser.statement.alter.AlterExpression;
import net.sf.jsqlparser.statement.alter.AlterOperation;
import net.sf.jsqlparser.statement.comment.Comment;
import net.sf.jsqlparser.statement.create.index.CreateIndex;
import net.sf.jsqlparser.statement.create.table.CheckConstraint;
import net.sf.jsqlparser.statement.create.table.ColDataType;
import net.sf.jsqlparser.statement.create.table.ColumnDefinition;
import net.sf.jsqlparser.statement.create.table.CreateTable;
import net.sf.jsqlparser.statement.create.table.ForeignKeyIndex;
import net.sf.jsqlparser.statement.create.table.Index;
import net.sf.jsqlparser.statement.create.view.CreateView;

@DoNotObfuscate
public class SQLParserScriptVisitor extends SQLParserStatementVisitor {

    public SQLParserScriptVisitor(SQLParser parser) {
        super(parser);
    }

    @Override
    public void visit(CreateTable createTable) {
        // getOrCreateTable may return null; then no columns or indexes are added, and the
        // table-options block below repeats the null check.
        TableLayout dbSchemaTable = parser.getOrCreateTable(createTable.getTable());
        DatabaseDialect dialect = parser.project.getDbType();
        // The dialect supplies type lookups, while the syntax supplies the keyword strings for the
        // NOT NULL, unsigned and identity tests on the column specs.
        RdbmsSyntax syntax = RdbmsSyntax.get(parser.project.getDbType());
        if (dbSchemaTable != null) {

            for (ColumnDefinition columnDefinition : createTable.getColumnDefinitions()) {
                // Quotes are stripped before the lookup so that a quoted and an unquoted spelling
                // of a name reach the same column; blank names are skipped.
                String columnName = StringUtil.removeQuotes(columnDefinition.getColumnName());
                if (StringUtil.isFilled(columnName)) {
                    Column dbSchemaColumn = dbSchemaTable.columns.getByName(columnName);
                    // A column already in the table is reused and updated, not duplicated; a new
                    // one starts with the dialect's varchar type, which a declared type below
                    // replaces.
                    if (dbSchemaColumn == null) {
                        dbSchemaColumn = dbSchemaTable.addColumn(columnName, dialect.getVarcharType());
                    }
                    ColDataType colDataType = columnDefinition.getColDataType();
                    if (colDataType != null) {
                        String dataTypeName = colDataType.getDataType();
                        // A type declared with array dimensions gets "[]" appended before the
                        // lookup, e.g. integer with dimensions is looked up as "integer[]".
                        if (colDataType.getArrayData() != null && colDataType.getArrayData().size() > 0) {
                            dataTypeName += "[]";
                        }
                        DataType dataType = dialect.getDataType(dataTypeName);
                        // When the dialect has no type of that exact name, resolveType is tried
                        // with the raw name instead.
                        if (dataType == null) {
                            dataType = dialect.resolveType(2, dataTypeName);
                        }
                        dbSchemaColumn.setType(dataType);
                        // Arguments are positional: the first numeric one becomes the length and
                        // the second the precision, so DECIMAL(10,2) gives length 10, precision 2.
                        // A non-numeric argument is only logged, but i still advances, so it still
                        // takes up its position.
                        int i = 0;
                        if (colDataType.getArgumentsStringList() != null) {
                            for (String s : colDataType.getArgumentsStringList()) {
                                try {
                                    int len = Integer.parseInt(s);
                                    if (i == 0) {
                                        dbSchemaColumn.setLength(len);
                                    } else if (i == 1) {
                                        dbSchemaColumn.setPrecision(len);
                                    }
                                } catch (Exception e) {
                                    Logger.logDebug("Unknown column param '" + s + "' in JSqlParserTask");
                                }
                                i++;
                            }
                        }
                    }
                    // Specs are the tokens after the type, e.g. NOT, NULL, DEFAULT, 0, COMMENT,
                    // 'x'.
                    List<String> columnSpecs = columnDefinition.getColumnSpecs();
                    if (columnSpecs != null) {
                        StringBuilder specsText = new StringBuilder();
                        int i = 0;
                        for (String spec : columnSpecs) {
                            // Only a token that has a successor can start a key/value pair, which
                            // keeps get(i + 1) in range. DEFAULT NULL leaves the default value
                            // unset.
                            if (i < columnSpecs.size() - 1) {
                                if ("default".equalsIgnoreCase(spec) && !"null".equalsIgnoreCase(columnSpecs.get(i + 1))) {
                                    dbSchemaColumn.setDefaultValue(columnSpecs.get(i + 1));
                                }
                                if ("comment".equalsIgnoreCase(spec)) {
                                    dbSchemaColumn.setComment(StringUtil.removeQuotes(columnSpecs.get(i + 1)));
                                }
                            }
                            // Every token is lowercased and joined with spaces, so multi-word
                            // keywords can be found by substring: NOT NULL becomes "not null ".
                            specsText.append(spec.toLowerCase()).append(" ");
                            i++;
                        }
                        // Each flag is tested only when the dialect defines the keyword, and only
                        // ever set to true. Both sides are lowercased, so the match ignores case.
                        if (syntax.columnNotNull.isSet() && specsText.toString().contains(syntax.columnNotNull.getValue().toLowerCase())) {
                            dbSchemaColumn.setMandatory(true);
                        }
                        if (syntax.columnUnsigned.isSet() && specsText.toString().contains(syntax.columnUnsigned.getValue().toLowerCase())) {
                            dbSchemaColumn.setUnsigned(true);
                        }
                        if (syntax.columnIdentity.isSet() && specsText.toString().contains(syntax.columnIdentity.getValue().toLowerCase())) {
                            dbSchemaColumn.setAutoIncrement(true);
                        }
                    }
                }
            }
            // Inline constraints are read after all column definitions, so addIndex and
            // addForeignKey can find every column of this statement.
            if (createTable.getIndexes() != null) {
                for (Index index : createTable.getIndexes()) {
                    addIndex(index, dbSchemaTable);
                }
            }

        }

        // Table comment given either as COMMENT = 'text' or as COMMENT 'text'
        List<String> options = (List<String>) createTable.getTableOptionsStrings();
        // The "=" form is checked first, so COMMENT = 'x' is not read as a comment of "=". For
        // [COMMENT, =, 'Orders'], i = 0 passes 0 < 1 and sets "Orders". The loop runs through all
        // options, so a later COMMENT overwrites an earlier one.
        if (dbSchemaTable != null && options != null) {
            for (int i = 0; i < options.size(); i++) {
                if (i < options.size() - 2 && "comment".equalsIgnoreCase(options.get(i)) && "=".equalsIgnoreCase(options.get(i + 1))) {
                    dbSchemaTable.setDescription(StringUtil.removeQuotes(options.get(i + 2)));
                } else if (i < options.size() - 1 && "comment".equalsIgnoreCase(options.get(i))) {
                    dbSchemaTable.setDescription(StringUtil.removeQuotes(options.get(i + 1)));
                }
            }
        }
    }


    @Override
    public void visit(CreateIndex createIndex) {
        // The target table is created if missing; addIndex ignores a null table or index.
        TableLayout table = parser.getOrCreateTable(createIndex.getTable());
        addIndex(createIndex.getIndex(), table);
    }


    /**
     * Does nothing for a null table, a null index or an index with no column list. The type is
     * PRIMARY_KEY if it contains "primary", UNIQUE only for the exact word "unique", and
     * NORMAL otherwise.
     */
    private void addIndex(Index sqlParserIndex, TableLayout table) {
        // Foreign keys also need a non-null column list here, since this check comes before the
        // type split.
        if (table != null && sqlParserIndex != null && sqlParserIndex.getColumnsNames() != null) {
            if (sqlParserIndex instanceof ForeignKeyIndex) {
                addForeignKey(table, (ForeignKeyIndex) sqlParserIndex);
            } else {
                IndexType indexType = IndexType.NORMAL;
                // The containment test matches forms such as "PRIMARY KEY".
                if (sqlParserIndex.getType() != null && sqlParserIndex.getType().toLowerCase().contains("primary")) {
                    indexType = IndexType.PRIMARY_KEY;
                } else if ("unique".equalsIgnoreCase(sqlParserIndex.getType())) {
                    indexType = IndexType.UNIQUE;
                }
                String name = StringUtil.removeQuotes(sqlParserIndex.getName());
                // Unnamed primary and unique indexes get "Primary" or "Unique" as the base name,
                // unnamed normal indexes "Index".
                if (name == null) {
                    switch (indexType) {
                        case PRIMARY_KEY:
                            name = "Primary";
                            break;
                        case UNIQUE:
                            name = "Unique";
                            break;
                        default:
                            name = "Index";
                    }
                }
                // The index list supplies a name not yet taken in this table, so several unnamed
                // indexes of one kind don't clash.
                com.alravia.dbs.layout.model.Index dbSchemaIndex = table.addIndex(table.indexes.uniqueName(name));
                dbSchemaIndex.setType(indexType);
                // Columns are added in declared order. Names not found in the table are dropped,
                // and key columns become mandatory, since primary-key columns can't hold NULL.
                for (String columnName : sqlParserIndex.getColumnsNames()) {
                    Column dbSchemaColumn = table.columns.getByName(StringUtil.removeQuotes(columnName));
                    if (dbSchemaColumn != null) {
                        if (indexType == IndexType.PRIMARY_KEY) {
                            dbSchemaColumn.setMandatory(true);
                        }
                        dbSchemaIndex.addColumn(dbSchemaColumn);
                    }
                }
            }
        }
    }


    /**
     * Pairs the constrained columns of table with the referenced columns by position and records
     * the ON DELETE and ON UPDATE options.
     */
    private void addForeignKey(TableLayout table, ForeignKeyIndex foreignKeyIndex) {
        // The referenced table is created if missing. A table that has no columns yet yields no
        // column pairs, but the foreign key itself is still added.
        TableLayout refTable = parser.getOrCreateTable(foreignKeyIndex.getTable());
        if (refTable != null && foreignKeyIndex.getColumnsNames() != null && foreignKeyIndex.getReferencedColumnNames() != null) {
            String fkName = StringUtil.removeQuotes(foreignKeyIndex.getName());
            // Unnamed keys default to "Fk_" plus the table name, e.g. Fk_orders, made unique among
            // that table's foreign keys.
            ForeignKey foreignKey = table.addForeignKey(table.foreignKeys.uniqueName(fkName != null ? fkName : "Fk_" + table.getName()));
            Iterator<String> srcColumnNamesIter = foreignKeyIndex.getColumnsNames().iterator();
            Iterator<String> refColumnNamesIter = foreignKeyIndex.getReferencedColumnNames().iterator();
            // Pairing stops at the end of the shorter list. A pair is skipped when either column
            // is unknown.
            while (srcColumnNamesIter.hasNext() && refColumnNamesIter.hasNext()) {
                String srcColumnName = srcColumnNamesIter.next();
                String refColumnName = refColumnNamesIter.next();
                Column srcColumn = table.columns.getByName(StringUtil.removeQuotes(srcColumnName));
                Column refColumn = refTable.columns.getByName(StringUtil.removeQuotes(refColumnName));
                if (srcColumn != null && refColumn != null) {
                    foreignKey.addColumnPair(srcColumn, refColumn);
                }
            }
            // Only CASCADE is recognised; any other option leaves the key's action unchanged.
            if ("cascade".equalsIgnoreCase(foreignKeyIndex.getOnDeleteReferenceOption())) {
                foreignKey.setOnDelete(ForeignKeyAction.CASCADE);
            }
            if ("cascade".equalsIgnoreCase(foreignKeyIndex.getOnUpdateReferenceOption())) {
                foreignKey.setOnUpdate(ForeignKeyAction.CASCADE);
            }
        }
    }


    @Override
    public void visit(Comment comment) {
        // Table and column comments are handled independently, so a statement setting either one
        // is covered.
        if (comment.getTable() != null) {
            TableLayout commented = parser.getOrCreateTable(comment.getTable());
            if (commented != null) {
                commented.setDescription(comment.getComment().getValue());
            }
        }
        if (comment.getColumn() != null) {
            TableLayout table = null;
            String columnWithoutTable = null;
            // When the parser has already split off the table, that table and the bare column name
            // are used directly.
            if (comment.getColumn().getTable() != null) {
                table = parser.getOrCreateTable(comment.getColumn().getTable());
                columnWithoutTable = StringUtil.removeQuotes(comment.getColumn().getColumnName());
            } else {
                // Otherwise the name is split on dots: every part but the last forms the table
                // path and the last part is the column. For "sales.orders.total" the table is
                // [sales, orders] and the column is total. A name without a dot leaves table null,
                // so the comment is dropped.
                String colName = StringUtil.removeQuotes(comment.getColumn().getColumnName());
                String[] tableColNameParts = colName.split("\\.");
                if (tableColNameParts.length > 1) {
                    table = parser.getOrCreateTable(new net.sf.jsqlparser.schema.Table(Arrays.asList(tableColNameParts).subList(0, tableColNameParts.length - 1)));
                    columnWithoutTable = tableColNameParts[tableColNameParts.length - 1];
                }
            }
            if (table != null && columnWithoutTable != null) {
                Column column = table.columns.getByName(columnWithoutTable);
                if (column != null) {
                    column.setComment(comment.getComment().getValue());
                }
            }
        }
    }

    @Override
    public void visit(CreateView createView) {
        ViewLayout view = null;
        // Only the view's name is registered in its schema; the query body is not read here, and
        // blank names are ignored.
        String viewName = StringUtil.removeQuotes(createView.getView().getName());
        if (StringUtil.isFilled(viewName)) {
            Schema schema = parser.getOrCreateSchema(StringUtil.removeQuotes(createView.getView().getSchemaName()));
            view = schema.views.getByName(viewName);
            if (view == null) {
                // An existing view of that name is kept rather than replaced.
                view = schema.newView(viewName);
            }
        }
    }


    @Override
    public void visit(Alter alter) {
        TableLayout table = parser.getOrCreateTable(alter.getTable());
        // Only ADD operations are handled; other alter operations leave the table as is.
        if (table != null && alter.getAlterExpressions() != null) {
            for (AlterExpression alterExpression : alter.getAlterExpressions()) {
                if (alterExpression.getOperation() == AlterOperation.ADD) {
                    // The foreign-key and check-constraint tests must come before the general
                    // index branch, because both are Index subtypes in JSqlParser and would
                    // otherwise be treated as ordinary indexes.
                    if (alterExpression.getIndex() instanceof ForeignKeyIndex) {
                        addForeignKey(table, (ForeignKeyIndex) alterExpression.getIndex());

                    } else if (alterExpression.getIndex() instanceof CheckConstraint) {
                        CheckConstraint checkConstraint = (CheckConstraint) alterExpression.getIndex();
                        // String concatenation turns the parsed check expression back into SQL
                        // text for the constraint.
                        table.addConstraint(alterExpression.getConstraintName()).setText("" + checkConstraint.getExpression());
                    } else if (alterExpression.getIndex() != null) {
                        addIndex(alterExpression.getIndex(), table);
                    } else if (alterExpression.getOperation() == AlterOperation.ADD
                            && alterExpression.getPkColumns() != null
                            && !alterExpression.getPkColumns().isEmpty()) {
                        // Covers ADD PRIMARY KEY given only as a column list. The name skips
                        // unique, e.g. "Pk_orders" for table orders.
                        com.alravia.dbs.layout.model.Index dbSchemaIndex = table.addIndex("Pk_" + table.getName());
                        dbSchemaIndex.setType(IndexType.PRIMARY_KEY);
                        for (String columnName : alterExpression.getPkColumns()) {
                            // Unknown column names are skipped; found ones become mandatory and
                            // join the key in list order.
                            Column dbSchemaColumn = table.columns.getByName(StringUtil.removeQuotes(columnName));
                            if (dbSchemaColumn != null) {
                                dbSchemaColumn.setMandatory(true);
                                dbSchemaIndex.addColumn(dbSchemaColumn);
                            }
                        }
                    }
                }
            }
        }
    }
}
