/*
 * Fluent helpers over FlowPane: each returns this so calls chain, e.g. new
 * FlowPane$().withGaps().withPadding().add(a, b) gives 6-pixel gaps and 10-pixel padding on every
 * side.
 */
package com.alravia.dbs.sys.fx;

import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.layout.FlowPane;

/**
 * A flow of controls built fluently.
 */
public class FlowPane$ extends FlowPane {

    public FlowPane$ withGaps() {
        setHgap(6);
        setVgap(6);
        return this;
    }

    public FlowPane$ withPadding() {
        setPadding(new Insets(10));
        return this;
    }

    public FlowPane$ add(Node... nodes) {
        getChildren().addAll(nodes);
        return this;
    }
}
