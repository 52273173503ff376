package com.alravia.dbs.project.xml;

import com.alravia.dbs.layout.model.Column;
import com.alravia.dbs.layout.model.ForeignKey;
import com.alravia.dbs.layout.model.ForeignKeyAction;
import com.alravia.dbs.layout.model.Index;
import com.alravia.dbs.layout.model.IndexType;
import com.alravia.dbs.layout.model.Layout;
import com.alravia.dbs.layout.model.Routine;
import com.alravia.dbs.layout.model.Schema;
import com.alravia.dbs.layout.model.TableLayout;
import com.alravia.dbs.layout.model.ViewLayout;
import com.alravia.dbs.project.recent.Project;
import com.alravia.dbs.rdbms.DatabaseDialect;
import com.alravia.dbs.rdbms.connect.config.DatabaseNames;
import com.alravia.dbs.rdbms.sync.compare.tree.SyncRow;
import com.alravia.dbs.rdbms.sync.compare.tree.SyncSide;

import java.awt.Point;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * A project as the editors build it: schemas hr and sales, tables with columns of several types,
 * a primary key, a unique and a normal index, a foreign key with delete and update actions, a view,
 * a sequence and a layout with the tables placed on it. Its create script comes out as the
 * generate-script task writes it.
 */
public final class ShopProject {

    private ShopProject() {
    }

    /**
     * The project for the named database, its columns typed with that database's own types.
     */
    public static Project build(String rdbms) {
        DatabaseDialect dialect = DatabaseNames.getTemplate(rdbms);
        Project project = new Project("Shop", dialect);
        Schema hr = project.addScheme("hr", null, "hr");
        Schema sales = project.addScheme("sales", null, "sales");

        TableLayout departments = hr.newTable("departments");
        Column deptId = departments.addColumn("id", dialect.getIntegerType());
        deptId.setMandatory(true);
        departments.addSizedColumn("name", dialect.getVarcharType(), 50).setMandatory(true);
        departments.addPrimaryKey("pk_departments").addColumn(deptId);

        TableLayout employees = sales.newTable("employees");
        employees.setDescription("Staff");
        Column id = employees.addColumn("id", dialect.getIntegerType());
        id.setMandatory(true);
        id.setAutoIncrement(true);
        Column deptRef = employees.addColumn("dept_id", dialect.getIntegerType());
        Column email = employees.addSizedColumn("email", dialect.getVarcharType(), 100);
        email.setDescription("Work address");
        Column salary = employees.addColumn("salary", dialect.getDataType("DECIMAL"));
        salary.setLength(10);
        salary.setPrecision(2);
        salary.setDefaultValue("0");
        Column hired = employees.addColumn("hired", dialect.getDateType());
        Column order = employees.addColumn("order", dialect.getIntegerType());
        employees.addPrimaryKey("pk_employees").addColumn(id);
        Index unique = employees.addIndex("unq_email");
        unique.setType(IndexType.UNIQUE);
        unique.addColumn(email);
        Index index = employees.addIndex("idx_hired");
        index.addColumn(hired);
        index.addColumn(order);
        ForeignKey fk = employees.addForeignKey("fk_emp_dept");
        fk.setTargetTable(departments);
        fk.addColumnPair(deptRef, deptId);
        fk.setOnDelete(ForeignKeyAction.CASCADE);
        fk.setOnUpdate(ForeignKeyAction.SET_NULL);

        ViewLayout view = sales.newView("v_emp");
        view.setScript("SELECT id, email FROM sales.employees");
        view.addColumn("id").setType(dialect.getIntegerType());
        view.addColumn("email").setType(dialect.getVarcharType());

        Routine sequence = sales.newSequence("seq_emp");
        sequence.setValue(100);

        Layout layout = project.addLayout("Main");
        layout.addGraphAt(employees, new Point(60, 60));
        layout.addGraphAt(departments, new Point(400, 60));
        layout.addGraphAt(view, new Point(60, 300));
        project.refresh();
        return project;
    }

    /**
     * The create script of every schema, as the generate-script task writes it.
     */
    public static String createScript(Project project, DatabaseDialect dialect) throws Exception {
        StringWriter text = new StringWriter();
        PrintWriter writer = new PrintWriter(text);
        for (Schema schema : project.schemes) {
            new SyncRow(null, schema).writeScript(dialect, null, SyncSide.right, writer);
        }
        writer.flush();
        return text.toString();
    }
}
