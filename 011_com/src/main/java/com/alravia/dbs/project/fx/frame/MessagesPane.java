package com.alravia.dbs.project.fx.frame;

import com.alravia.dbs.diagram.model.TreeUnit;
import com.alravia.dbs.sys.Log;
import javafx.scene.control.ListView;

/**
 * The messages of a workspace's tasks, newest last, each with the unit it concerns.
 */
public class MessagesPane extends ListView<String> {

    public void addError(TreeUnit unit, String message) {
        Log.error(message);
        getItems().add((unit != null ? unit.getName() + ": " : "") + message);
    }
}
