package com.alravia.dbs.project.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alravia.dbs.diagram.model.DiagramNode;
import com.alravia.dbs.diagram.model.DiagramTable;
import com.alravia.dbs.layout.model.Column;
import com.alravia.dbs.layout.model.ForeignKey;
import com.alravia.dbs.layout.model.ForeignKeyAction;
import com.alravia.dbs.layout.model.IndexType;
import com.alravia.dbs.layout.model.Layout;
import com.alravia.dbs.layout.model.Schema;
import com.alravia.dbs.layout.model.TableLayout2;
import com.alravia.dbs.project.recent.Project;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Types;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProjectFileTest {

    @TempDir
    Path folder;

    /**
     * Saved as the save action saves it and opened as the open action reads it, the project comes
     * back with the same schemas, types, keys, view, sequence and layout (a hidden column too), and saving it again
     * writes the same file.
     */
    @Test
    void projectReadsBackEqualAfterSave() throws Exception {
        Project project = ShopProject.build("MySql");
        File first = folder.resolve("shop.dbs").toFile();
        project.setFile(first);
        DiagramTable staff = project.findTable("sales", "employees");
        project.findLayout("Main").diagram.findNode(staff).setItemSelected(staff.findColumn("salary"), false);
        project.save();

        Project read = new SaxProjectLoader(null, new FileInputStream(first)).getProject();

        assertEquals("MySql", read.getDbType().getName());
        assertEquals(List.of("hr", "sales"), read.schemes.stream().map(Schema::getName).toList());
        TableLayout2 employees = read.findTable("sales", "employees");
        Column id = employees.findColumn("id");
        assertEquals("INT", id.getType().toString());
        assertEquals(Types.INTEGER, id.getType().getTypeCode());
        assertEquals(true, id.isGenerated() && id.isAutoIncrement());
        Column salary = employees.findColumn("salary");
        assertEquals("DECIMAL(10,2)", salary.getType() + "(" + salary.getLength() + "," + salary.getPrecision() + ")");
        assertEquals(100, employees.findColumn("email").getLength());
        assertEquals(IndexType.PRIMARY_KEY, employees.indexes.getByName("pk_employees").getType());
        assertEquals(IndexType.PRIMARY_KEY, read.findTable("hr", "departments").getPrimaryKey().getType());
        assertEquals(IndexType.UNIQUE, employees.indexes.getByName("unq_email").getType());
        assertEquals(List.of("hired", "order"), employees.indexes.getByName("idx_hired").getColumns().stream().map(Column::getName).toList());
        ForeignKey fk = employees.foreignKeys.getByName("fk_emp_dept");
        assertEquals(read.findTable("hr", "departments"), fk.getTargetTable());
        assertEquals(ForeignKeyAction.CASCADE, fk.getOnDelete());
        assertEquals(ForeignKeyAction.SET_NULL, fk.getOnUpdate());
        assertEquals("SELECT id, email FROM sales.employees", read.findView("sales", "v_emp").getScript());
        assertEquals(100, read.schemes.getByName("sales").sequences.getByName("seq_emp").getValue());
        Layout layout = read.findLayout("Main");
        assertEquals(3, layout.getNodes().size());
        assertEquals(List.of(salary), layout.diagram.findNode(employees).getSelectedColumns(), "the hidden column stays hidden");
        for (DiagramNode node : project.findLayout("Main").getNodes()) {
            DiagramTable table = (DiagramTable) node.getTable();
            Schema schema = read.schemes.getByName(table.getSchema().getName());
            DiagramTable same = schema.findTable(table.getName()) != null ? schema.findTable(table.getName()) : schema.findView(table.getName());
            assertEquals(node.getBounds().getLocation(), layout.diagram.findNode(same).getBounds().getLocation(), table.getName());
        }

        File second = folder.resolve("shop2.dbs").toFile();
        read.setFile(second);
        read.save();
        assertEquals(Files.readString(first.toPath(), StandardCharsets.UTF_8), Files.readString(second.toPath(), StandardCharsets.UTF_8));
    }
}
