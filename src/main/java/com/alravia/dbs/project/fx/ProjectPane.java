package com.alravia.dbs.project.fx;

import com.alravia.dbs.layout.model.Schema;
import com.alravia.dbs.schema.Project;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;

/**
 * The tree of the project: its schemas, and their tables and views.
 */
public class ProjectPane extends TreeView<Object> {

    /**
     * The project's database, as the dialects name it.
     */
    public final String dbId;

    public ProjectPane(Project project) {
        dbId = project.getDbId();
        TreeItem<Object> root = new TreeItem<>(project);
        for (Schema schema : project.getSchemas()) {
            TreeItem<Object> schemaItem = new TreeItem<>(schema);
            for (Object table : schema.tables) {
                schemaItem.getChildren().add(new TreeItem<>(table));
            }
            for (Object view : schema.views) {
                schemaItem.getChildren().add(new TreeItem<>(view));
            }
            root.getChildren().add(schemaItem);
        }
        root.setExpanded(true);
        setRoot(root);
    }
}
