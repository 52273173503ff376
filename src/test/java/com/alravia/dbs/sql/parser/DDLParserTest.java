package com.alravia.dbs.sql.parser;

import static org.junit.jupiter.api.Assertions.*;

import com.alravia.dbs.layout.model.TableLayout;
import com.alravia.dbs.schema.Project;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class DDLParserTest {

    /**
     * The AI answer's diagram preview: a statement that does not parse stops none of the others,
     * and a ';' in a string or a comment ends no statement.
     */
    @Test
    void eachStatementOfTheScriptParsesOnItsOwn() {
        Project project = new Project("ddl", "H2");
        int errors = new DDLParser(project).splitAndParse("create table a(id int, note varchar(9) default 'x;y');\n"
                + "-- no; statement\nnot sql at all;\n/* ; */ create table b(id int)").size();
        List<String> tables = new ArrayList<>();
        for (TableLayout table : project.getSchemas().get(0).tables) {
            tables.add(table.getDisplayName());
        }
        assertEquals(1, errors);
        assertEquals(List.of("a", "b"), tables);
    }

    /**
     * A comment on a quoted column name reaches the column.
     */
    @Test
    void aCommentOnAQuotedColumnIsKept() {
        Project project = new Project("ddl", "H2");
        new DDLParser(project).splitAndParse("create table t(\"Col\" int);\ncomment on column t.\"Col\" is 'x'");
        TableLayout table = project.getSchemas().get(0).tables.get(0);
        assertEquals("x", table.columns.get(0).getComment());
    }
}
