package com.alravia.dbs.sql.parser;

import com.alravia.dbs.diagram.util.util.StringUtil;
import com.alravia.dbs.layout.model.Column;
import com.alravia.dbs.layout.model.Schema;
import com.alravia.dbs.layout.model.TableLayout;
import com.alravia.dbs.project.recent.Project;

import java.util.ArrayList;
import java.util.List;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.parser.ASTNodeAccess;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.statement.Statement;

/**
 * Reads SQL into a project. CREATE TABLE, CREATE INDEX, CREATE VIEW, ALTER TABLE ... ADD and
 * COMMENT ON statements create the schemas, tables, columns, keys and views they name; in
 * CREATE_SCHEMA mode the tables and columns a query uses are created as well, so a schema can be
 * drafted from queries.
 */
public class SQLParser {

    public enum Mode {
        /**
         * Tables and columns named by queries are created when missing.
         */
        CREATE_SCHEMA,
        /**
         * Queries only look tables and columns up.
         */
        LOOKUP
    }

    public final Project project;
    public Mode mode = Mode.CREATE_SCHEMA;
    /**
     * The tables of the query being read, in FROM and JOIN order, with their aliases.
     */
    final List<SQLParserTable> tables = new ArrayList<SQLParserTable>();

    public SQLParser(Project project) {
        this.project = project;
    }

    /**
     * Reads the statements of the text in order, each through the script visitor.
     */
    public void parse(String sql) throws JSQLParserException {
        for (Statement statement : CCJSqlParserUtil.parseStatements(sql).getStatements()) {
            tables.clear();
            statement.accept(new SQLParserScriptVisitor(this));
        }
    }

    /**
     * The schema of that name, created when missing. Without a name it is the project's first
     * schema, or a new one named after the project.
     */
    public Schema getOrCreateSchema(String schemaName) {
        if (StringUtil.isEmpty(schemaName)) {
            if (!project.schemes.isEmpty()) {
                return project.schemes.get(0);
            }
            return project.getDbType().createDefaultSchema(project, project.getName());
        }
        Schema schema = project.findScheme(null, schemaName);
        if (schema == null || !schemaName.equalsIgnoreCase(schema.getSchemaName())) {
            schema = project.addScheme(schemaName, null, schemaName);
        }
        return schema;
    }

    /**
     * The project table named by the statement, with quotes removed; a missing one is created.
     * Null for a table without a name.
     */
    public TableLayout getOrCreateTable(net.sf.jsqlparser.schema.Table table) {
        String name = table != null ? StringUtil.removeQuotes(table.getName()) : null;
        if (StringUtil.isEmpty(name)) {
            return null;
        }
        Schema schema = getOrCreateSchema(StringUtil.removeQuotes(table.getSchemaName()));
        return schema.getOrCreateTable(name);
    }

    /**
     * The project table of a FROM item; in LOOKUP mode null when the project does not have it.
     */
    TableLayout findTable(net.sf.jsqlparser.schema.Table table) {
        if (mode == Mode.CREATE_SCHEMA) {
            return getOrCreateTable(table);
        }
        String name = StringUtil.removeQuotes(table.getName());
        String schemaName = StringUtil.removeQuotes(table.getSchemaName());
        for (Schema schema : project.schemes) {
            if (StringUtil.isEmpty(schemaName) || schemaName.equalsIgnoreCase(schema.getSchemaName())) {
                TableLayout found = schema.findTable(name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    void addTable(ASTNodeAccess node, TableLayout table, String alias) {
        tables.add(new SQLParserTable(node, table, alias));
    }

    /**
     * The project column a query names. A qualified column is looked for in the table of that
     * name or alias, an unqualified one in the tables of the query, first match. In CREATE_SCHEMA
     * mode a missing column is added to its table, or to the only table of the query. Null when
     * it cannot be placed.
     */
    public Column findColumn(net.sf.jsqlparser.schema.Column column) {
        String name = StringUtil.removeQuotes(column.getColumnName());
        if (StringUtil.isEmpty(name)) {
            return null;
        }
        String qualifier = column.getTable() != null ? StringUtil.removeQuotes(column.getTable().getName()) : null;
        TableLayout owner = null;
        for (SQLParserTable parsed : tables) {
            if (parsed.table == null) {
                continue;
            }
            if (qualifier != null) {
                if (parsed.matches(qualifier)) {
                    owner = parsed.table;
                    break;
                }
            } else {
                Column found = parsed.table.columns.getByName(name);
                if (found != null) {
                    return found;
                }
            }
        }
        if (owner == null && qualifier == null && tables.size() == 1) {
            owner = tables.get(0).table;
        }
        if (owner == null) {
            return null;
        }
        Column found = owner.columns.getByName(name);
        if (found == null && mode == Mode.CREATE_SCHEMA) {
            found = owner.addColumn(name, project.getDbType().getVarcharType());
        }
        return found;
    }

    /**
     * A JOIN ... USING column exists in the table joined last and in the one before it; in
     * CREATE_SCHEMA mode it is added where missing.
     */
    public void linkColumns(net.sf.jsqlparser.schema.Column column) {
        String name = StringUtil.removeQuotes(column.getColumnName());
        int count = tables.size();
        if (StringUtil.isEmpty(name) || count < 2 || mode != Mode.CREATE_SCHEMA) {
            return;
        }
        for (SQLParserTable parsed : tables.subList(count - 2, count)) {
            if (parsed.table != null && parsed.table.columns.getByName(name) == null) {
                parsed.table.addColumn(name, project.getDbType().getVarcharType());
            }
        }
    }
}
