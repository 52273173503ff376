package com.alravia.dbs.sql.statement;

import com.alravia.dbs.diagram.model.Diagram;
import com.alravia.dbs.diagram.model.DiagramItem;
import com.alravia.dbs.project.recent.Project;

import java.io.File;

/**
 * Base for function, procedure and script nodes, adding an optional file and project access.
 */
public abstract class DbObjectNode extends Diagram implements DiagramItem {
    public DbObjectNode(String label) {
        super(label);
    }

    /**
     * This label is separate from the one passed to super and stays null until setLabel is called.
     */
    private String label = null;
    private File file = null;

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public abstract Project getProject();

    /**
     * The SQL word for this kind of object, as in DROP PROCEDURE name.
     */
    public String getObjectType() {
        return getTypeName().toUpperCase();
    }

    /**
     * The node whose text an SQL editor edits, which is this node itself; a new function,
     * procedure or trigger first gets the CREATE template of the project's database type.
     */
    public DbObjectNode getSqlNode() {
        if (label == null) {
            getProject().getDbType().setRoutineTemplate(this);
        }
        return this;
    }
}
