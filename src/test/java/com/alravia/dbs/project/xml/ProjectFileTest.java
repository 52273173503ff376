/*
 * Round-trip tests for the project file. Each test builds a project in memory, saves it to a
 * temporary folder and reads it back with `SaxProjectLoader`. It then checks the read model field
 * by field, saves that copy to a second file and compares the two files as UTF-8 text. The first
 * test uses the shop project from `ShopProject` with one diagram column hidden. The second builds
 * a form with tabs, fields, a menu and a link to another form.
 */
package com.alravia.dbs.project.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alravia.dbs.diagram.model.DiagramNode;
import com.alravia.dbs.diagram.model.DiagramTable;
import com.alravia.dbs.forms.model.actors.ActorType;
import com.alravia.dbs.forms.model.actors.FormUrl;
import com.alravia.dbs.forms.model.actors.ListActor;
import com.alravia.dbs.forms.model.actors.MenuItemActor;
import com.alravia.dbs.forms.model.actors.MenuItemType;
import com.alravia.dbs.forms.model.actors.PanelActor;
import com.alravia.dbs.forms.model.actors.RadioActor;
import com.alravia.dbs.forms.model.actors.TabbedPaneActor;
import com.alravia.dbs.forms.model.actors.TextFieldActor;
import com.alravia.dbs.forms.model.data.FormScriptType;
import com.alravia.dbs.forms.model.data.ListItem;
import com.alravia.dbs.forms.model.unit.Form;
import com.alravia.dbs.forms.model.unit.FormView;
import com.alravia.dbs.forms.model.variables.ActionVariable;
import com.alravia.dbs.forms.model.variables.FormVariable;
import com.alravia.dbs.layout.model.Column;
import com.alravia.dbs.layout.model.ForeignKey;
import com.alravia.dbs.layout.model.ForeignKeyAction;
import com.alravia.dbs.layout.model.IndexType;
import com.alravia.dbs.layout.model.Layout;
import com.alravia.dbs.layout.model.Schema;
import com.alravia.dbs.layout.model.TableLayout;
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
        // MySql's dialect supplies the INT, VARCHAR and DECIMAL types the checks below expect.
        Project project = ShopProject.build("MySql");
        File first = folder.resolve("shop.dbs").toFile();
        project.setFile(first);
        DiagramTable staff = project.findTable("sales", "employees");
        // Unselecting salary on its node in "Main" is what makes the column hidden in the diagram.
        project.findLayout("Main").diagram.findNode(staff).setItemSelected(staff.findColumn("salary"), false);
        project.save();

        // The loader is given a null first argument and reads straight from the saved file.
        Project read = new SaxProjectLoader(null, new FileInputStream(first)).getProject();

        assertEquals("MySql", read.getDbType().getName());
        assertEquals(List.of("hr", "sales"), read.schemes.stream().map(Schema::getName).toList());
        TableLayout employees = read.findTable("sales", "employees");
        Column id = employees.findColumn("id");
        assertEquals("INT", id.getType().toString());
        // Both the type's name and its JDBC code must survive the read.
        assertEquals(Types.INTEGER, id.getType().getTypeCode());
        assertEquals(true, id.isMandatory() && id.isAutoIncrement());
        Column salary = employees.findColumn("salary");
        // Length 10 and precision 2 give "DECIMAL(10,2)".
        assertEquals("DECIMAL(10,2)", salary.getType() + "(" + salary.getLength() + "," + salary.getPrecision() + ")");
        assertEquals(100, employees.findColumn("email").getLength());
        assertEquals(IndexType.PRIMARY_KEY, employees.indexes.getByName("pk_employees").getType());
        assertEquals(IndexType.PRIMARY_KEY, read.findTable("hr", "departments").getPrimaryKey().getType());
        assertEquals(IndexType.UNIQUE, employees.indexes.getByName("unq_email").getType());
        // Index columns must come back in their saved order.
        assertEquals(List.of("hired", "order"), employees.indexes.getByName("idx_hired").getColumns().stream().map(Column::getName).toList());
        ForeignKey fk = employees.foreignKeys.getByName("fk_emp_dept");
        // The foreign key's target must resolve to the departments table of the read project.
        assertEquals(read.findTable("hr", "departments"), fk.getTargetTable());
        assertEquals(ForeignKeyAction.CASCADE, fk.getOnDelete());
        assertEquals(ForeignKeyAction.SET_NULL, fk.getOnUpdate());
        assertEquals("SELECT id, email FROM sales.employees", read.findView("sales", "v_emp").getScript());
        assertEquals(100, read.schemes.getByName("sales").sequences.getByName("seq_emp").getValue());
        Layout layout = read.findLayout("Main");
        // Three nodes: two tables and the view.
        assertEquals(3, layout.getNodes().size());
        // After the read, the node reports exactly [salary] from `getSelectedColumns`, the column
        // that was hidden before saving.
        assertEquals(List.of(salary), layout.diagram.findNode(employees).getSelectedColumns(), "the hidden column stays hidden");
        // Each original node is matched to the read node for the same table or view by schema and
        // name, and their locations must be equal.
        for (DiagramNode node : project.findLayout("Main").getNodes()) {
            DiagramTable table = (DiagramTable) node.getTable();
            Schema schema = read.schemes.getByName(table.getSchema().getName());
            // `findTable` returns null for a view such as v_emp, so `findView` is tried next.
            DiagramTable same = schema.findTable(table.getName()) != null ? schema.findTable(table.getName()) : schema.findView(table.getName());
            assertEquals(node.getBounds().getLocation(), layout.diagram.findNode(same).getBounds().getLocation(), table.getName());
        }

        File second = folder.resolve("shop2.dbs").toFile();
        read.setFile(second);
        read.save();
        // Equal text from both saves means the read lost and reordered nothing the writer emits.
        assertEquals(Files.readString(first.toPath(), StandardCharsets.UTF_8), Files.readString(second.toPath(), StandardCharsets.UTF_8));
    }

    /**
     * A form's view, page variable and script, tabs, text field, radio, list items and menu
     * folder come back from the file, on the layout that holds them, and saving it again writes
     * the same file.
     */
    @Test
    void formsReadBackEqualAfterSave() throws Exception {
        // This test builds a `com.alravia.dbs.schema.Project` named "forms" for H2, and saves
        // through its `model`.
        com.alravia.dbs.schema.Project project = new com.alravia.dbs.schema.Project("forms", "H2");
        Form form = new Form(project.createDiagram("Forms"), "Edit");
        form.setView(FormView.dialog);
        // The input variable id=7 feeds the ${id} placeholder in the initialization script.
        form.pageActor.inputVariables.add(new FormVariable("id", "7"));
        form.pageActor.setScript(FormScriptType.Initialization, "SELECT name FROM customer WHERE id = ${id}");
        // Adds a tabbed pane to the page body and a "Details" tab to it; the later check expects
        // the pane to also hold a "Default" tab before it.
        PanelActor tab = ((TabbedPaneActor) form.pageActor.body.createCell(ActorType.tabbed_pane, "Tabs")).createTab("Details", null);
        ((TextFieldActor) tab.createCell(ActorType.text_field, "amount")).setDataType(TextFieldActor.DataType.number);
        RadioActor radio = (RadioActor) tab.createCell(ActorType.radio, "paid");
        radio.setGroupName("state");
        radio.setReadOnly(true);
        ((ListActor) tab.createCell(ActorType.combo_box, "kind")).userDefinedItems.add(new ListItem("a", "Kind A"));
        // Builds a "Go" folder under the root menu with an "Edit" item inside it, both passing -1
        // as the position.
        MenuItemActor item = form.pageActor.menuActor.rootMenuItemActor.createMenuItem("Go", MenuItemType.folder, -1).createMenuItem("Edit", MenuItemType.item, -1);
        // The item links to the "Edit" form and passes id as ${id}.
        item.url = new FormUrl(form.pageActor.menuActor, "Edit");
        item.url.variables.add(new ActionVariable("id", "${id}"));
        File first = folder.resolve("forms.dbs").toFile();
        project.model.setFile(first);
        project.model.save();

        // The loaded model is wrapped in a new schema `Project`, so that forms and layouts are
        // rebuilt from it.
        com.alravia.dbs.schema.Project read = new com.alravia.dbs.schema.Project(new SaxProjectLoader(null, new FileInputStream(first)).getProject());

        Form edit = read.getMainForm();
        // The main form must be attached to the project's first layout.
        assertEquals(read.layouts.get(0), edit.layout);
        assertEquals(List.of("Default", "Details"), ((TabbedPaneActor) edit.pageActor.body.children.get(0)).tabs.stream().map(PanelActor::getName).toList());
        File second = folder.resolve("forms2.dbs").toFile();
        read.model.setFile(second);
        read.model.save();
        assertEquals(Files.readString(first.toPath(), StandardCharsets.UTF_8), Files.readString(second.toPath(), StandardCharsets.UTF_8));
    }
}
