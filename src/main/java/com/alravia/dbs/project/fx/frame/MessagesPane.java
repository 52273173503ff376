package com.alravia.dbs.project.fx.frame;

import com.alravia.dbs.diagram.model.TreeUnit;
import javafx.application.Platform;
import javafx.scene.control.ListView;

/**
 * The messages of a workspace: what its tasks report, each with the unit it concerns.
 */
public class MessagesPane extends ListView<String> {

    public void addError(TreeUnit unit, String message) {
        String text = "Error" + (unit == null ? "" : " in " + unit.getName()) + ": " + message;
        Platform.runLater(() -> {
            getItems().add(text);
            scrollTo(getItems().size() - 1);
        });
    }
}
