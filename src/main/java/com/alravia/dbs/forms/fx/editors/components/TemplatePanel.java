/*
 * Two editable combos, preset with template names and CSS class names and seeded with the actor's
 * current values. The panel only exposes the combos; writing the chosen values back to the actor
 * is up to the code that holds the panel.
 */
package com.alravia.dbs.forms.fx.editors.components;

import com.alravia.dbs.forms.model.actors.Actor;

import javafx.scene.control.ComboBox;
import javafx.scene.layout.HBox;

/**
 * Picks the template and the CSS class of an actor.
 */
public class TemplatePanel extends HBox {

    public final ComboBox<String> templateCombo = new ComboBox<>();
    public final ComboBox<String> cssClassCombo = new ComboBox<>();

    public TemplatePanel(Actor actor) {
        super(8);
        // Editable combos accept a name that is not among the presets.
        templateCombo.setEditable(true);
        cssClassCombo.setEditable(true);
        templateCombo.getItems().addAll("Default", "Grid", "H1", "H2", "H3", "Pie", "Line", "Bar");
        cssClassCombo.getItems().addAll("panel", "table", "btn", "menu");
        // When the actor has no template or class, the value is null and the combo starts empty.
        templateCombo.setValue(actor.getTemplateName());
        cssClassCombo.setValue(actor.getCssClass());
        getChildren().addAll(templateCombo, cssClassCombo);
    }
}
