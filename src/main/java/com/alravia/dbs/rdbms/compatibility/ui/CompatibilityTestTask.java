/*
 * Runs five schema compatibility checks against the database as a background task and streams a
 * header and a result line for each into the panel's output area. The constructor captures the
 * project and the selected schema, clears the output and starts the task. doInBackground opens a
 * session and runs the checks in a fixed order. publish hands lines to process on the event
 * thread, and finished releases the session and detaches from the project.
 */
package com.alravia.dbs.rdbms.compatibility.ui;

import com.alravia.dbs.diagram.model.ChangeEvent;
import com.alravia.dbs.layout.model.Schema;
import com.alravia.dbs.project.recent.Project;
import com.alravia.dbs.project.recent.Visitable;
import com.alravia.dbs.rdbms.compatibility.scenarios.ColumnCheck;
import com.alravia.dbs.rdbms.compatibility.scenarios.ConstraintCheck;
import com.alravia.dbs.rdbms.compatibility.scenarios.IndexCheck;
import com.alravia.dbs.rdbms.compatibility.scenarios.SchemaRenameCheck;
import com.alravia.dbs.rdbms.compatibility.scenarios.TableRelationCheck;
import com.alravia.dbs.rdbms.connect.config.ConnectionSession;
import com.alravia.dbs.rdbms.connect.config.DbConnection;

import java.util.List;

import org.jdesktop.application.Task;

class CompatibilityTestTask extends Task implements Visitable {
    final Project project;
    final Schema schema;
    /**
     * Opened in the background run and released in finished; stays null if opening returned
     * nothing.
     */
    ConnectionSession session;
    private DbConnection lastActivity;
    final CompatibilityTestPanel panel;

    public CompatibilityTestTask(CompatibilityTestPanel panel) {
        super(panel.workspace);
        this.panel = panel;
        this.project = panel.workspace.getProject();
        this.schema = ((Schema) panel.schemaCombo.getSelectedItem());

        if (project != null) {
            // Paired with removeChild in finished, so the task stays attached to the project only
            // while it runs.
            project.addChild(this);
        }
        panel.outputArea.setText(null);
        execute();
    }

    // Keeps the latest connection event so its details can be reported with errors.
    @Override
    public void accept(ChangeEvent event) {
        if (event instanceof DbConnection) {
            lastActivity = (DbConnection) event;
        }
    }

    protected Void runCompatibilityTests() {
        Thread.currentThread().setName("DbSchema: Compatibility verification thread");
        session = panel.workspace.getConnection().openSession("Verify schema compatibility");
        // Without a session no check runs and nothing is published.
        if (session != null) {
            // Each check sits in its own try block, so a failure is logged and reported but the
            // later checks still run. The check objects are only constructed, never kept.
            try {
                publish("==== CREATE / ALTER SCHEMA ===");
                // Only this check takes the project; the other four take the selected schema.
                new SchemaRenameCheck(project, session);
                publish("Succeeded");
            } catch (Exception e) {
                session.log(e.toString());
                publish(describeError(e));
            }

            try {
                publish("==== CREATE / ALTER TABLE ===");
                new TableRelationCheck(schema, session);
                publish("Succeeded");
            } catch (Exception e) {
                session.log(e.toString());
                publish(describeError(e));
            }

            try {
                publish("==== CREATE / ALTER COLUMN ===");
                new ColumnCheck(schema, session);
                publish("Succeeded");
            } catch (Exception e) {
                session.log(e.toString());
                publish(describeError(e));
            }

            try {
                publish("==== CREATE / ALTER INDEX ===");
                new IndexCheck(schema, session);
                publish("Succeeded");
            } catch (Exception e) {
                session.log(e.toString());
                publish(describeError(e));
            }

            try {
                publish("==== CREATE / ALTER CONSTRAINT ===");
                new ConstraintCheck(schema, session);
                publish("Succeeded");
            } catch (Exception e) {
                session.log(e.toString());
                publish(describeError(e));
            }
        }
        return null;
    }

    private String describeError(Exception e) {
        final StringBuilder sb = new StringBuilder();
        // Puts the details of the most recent connection event, if any, before the exception text.
        // For details "D" the result is "D\n", then the exception's toString, then a newline.
        if (lastActivity != null) {
            sb.append(lastActivity.details).append("\n");
        }
        sb.append(e).append("\n");
        return sb.toString();
    }

    public void process(List list) {
        for (Object line : list) {
            // Inserting at the document length appends. Because error reports already end in a
            // newline, the extra newline added here leaves a blank line after each of them.
            panel.outputArea.insert(line + "\n", panel.outputArea.getDocument().getLength());
        }
    }

    @Override
    protected void finished() {
        // Null when opening the session returned nothing.
        if (session != null) {
            session.release();
        }
        if (project != null) {
            project.removeChild(this);
        }
    }

    @Override
    protected Object doInBackground() {
        return runCompatibilityTests();
    }
}
