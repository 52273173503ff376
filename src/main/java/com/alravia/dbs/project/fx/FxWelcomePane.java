package com.alravia.dbs.project.fx;

import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.layout.VBox;

/**
 * The welcome page: a column of actions, one under the other, that the owner adds.
 */
public class FxWelcomePane extends VBox {

    public FxWelcomePane() {
        super(12);
        setPadding(new Insets(20));
        getStyleClass().add("welcome-pane");
    }

    public FxWelcomePane addAction(Node action) {
        getChildren().add(action);
        return this;
    }
}
