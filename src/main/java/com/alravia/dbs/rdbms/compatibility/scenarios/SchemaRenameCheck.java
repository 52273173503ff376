/*
 * Exercises schema creation, rename and drop against a live connection, with every step run from
 * the constructor in a fixed order. Each step builds a DirectedSync whose left and right schemas
 * select the action: a null right side drops, a null left side creates, and both sides with the
 * rename flag rename. Only the initial cleanup catches and logs failures; exceptions from later
 * steps escape the constructor.
 */
package com.alravia.dbs.rdbms.compatibility.scenarios;

import com.alravia.dbs.layout.model.Schema;
import com.alravia.dbs.rdbms.connect.config.ConnectionSession;
import com.alravia.dbs.rdbms.sync.compare.tree.DirectedSync;
import com.alravia.dbs.project.recent.Project;

/**
 * Checks compatibility for Schema Rename
 */
public class SchemaRenameCheck {

    private final Project project;
    private final ConnectionSession connection;
    private final Schema testSchema;
    private final Schema renamedSchema;

    public SchemaRenameCheck(Project project, ConnectionSession connection) {
        this.project = project;
        this.connection = connection;
        testSchema = new Schema(project, "TestSchema", null, "TestSchema");
        renamedSchema = new Schema(project, "TestSchemaRenamed", null, "TestSchemaRenamed");
        dropSchemasSafely();
        syncNewSchema();
        syncRenamedSchemas();
        dropTestSchema();
    }

    private void dropSchemasSafely() {
        try {
            // Separate try blocks let the second drop still run when the first schema is absent.
            new DirectedSync(project, testSchema, null, false).syncRight(connection);
        } catch (Exception e) {
            connection.log(e.toString());
        }
        try {
            new DirectedSync(project, renamedSchema, null, false).syncRight(connection);
        } catch (Exception e) {
            connection.log(e.toString());
        }
    }

    private void syncNewSchema() {
        new DirectedSync(project, null, testSchema, false).syncRight(connection);
    }

    private void syncRenamedSchemas() {
        // The second sync renames back, so TestSchema exists afterwards whether or not rename SQL
        // is supported, which dropTestSchema relies on.
        if (project.getDbType().schemaDdl().hasRenameSql()) {
            new DirectedSync(project, testSchema, renamedSchema, true).syncRight(connection);
            new DirectedSync(project, renamedSchema, testSchema, true).syncRight(connection);
        }
    }

    private void dropTestSchema() {
        Schema existing = (Schema) project.schemes.getByName(testSchema.getName());
        new DirectedSync(project, testSchema, null, false).syncRight(connection);
    }

}
