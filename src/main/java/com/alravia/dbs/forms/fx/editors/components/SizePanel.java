/*
 * Shows two spinners, seeded with the actor's preferred width and height, with an "x" label
 * between them. Nothing is written back to the actor until applySize is called.
 */
package com.alravia.dbs.forms.fx.editors.components;

import com.alravia.dbs.forms.model.actors.Actor;

import javafx.scene.control.Label;
import javafx.scene.control.Spinner;
import javafx.scene.layout.HBox;

/**
 * Edits the preferred width and height of an actor; -1 leaves the size to the content.
 */
public class SizePanel extends HBox {

    public enum Usage {size}

    private final Actor actor;
    private final Spinner<Integer> widthSpinner, heightSpinner;

    public SizePanel(Actor actor, Usage usage) {
        super(4);
        this.actor = actor;
        // The range starts at -1 so that "size from content" can be chosen; 4000 is the upper
        // limit for both sides.
        widthSpinner = new Spinner<>(-1, 4000, actor.getPreferredWidth());
        heightSpinner = new Spinner<>(-1, 4000, actor.getPreferredHeight());
        widthSpinner.setPrefWidth(80);
        heightSpinner.setPrefWidth(80);
        getChildren().addAll(widthSpinner, new Label("x"), heightSpinner);
    }

    public void applySize() {
        // Both values are written together in one call. Spinners are not editable by default, so
        // the values come only from the arrow buttons.
        actor.setPreferredSize(widthSpinner.getValue(), heightSpinner.getValue());
    }
}
