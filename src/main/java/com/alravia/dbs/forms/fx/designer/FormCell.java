/*
 * A StackPane placed in the designer's grid that shows the model actor anchored at its own grid
 * cell. getActor reads the cell's grid index and asks its panel's model which actor sits there.
 * rebuild then fills the cell with a nested FormPanel for a panel actor, or a label with the
 * actor's name for anything else. The header and footer flags also switch CSS pseudo-classes so
 * stylesheets can mark those rows.
 */
package com.alravia.dbs.forms.fx.designer;

import com.alravia.dbs.forms.model.actors.Actor;
import com.alravia.dbs.forms.model.actors.PanelActor;

import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.StackPane;

/**
 * A cell of the designer's grid. Its actor is the one whose top left corner is the cell's place
 * in the panel; a panel actor shows as a designer panel of its own, any other as its name.
 */
public class FormCell extends StackPane implements FormNode {

    public final FormPanel formPanel;
    private boolean header, body, footer;

    public FormCell(FormPanel formPanel) {
        this.formPanel = formPanel;
        getStyleClass().add("form-cell");
        setMinSize(40, 24);
    }

    public Actor getActor() {
        Integer col = GridPane.getColumnIndex(this), row = GridPane.getRowIndex(this);
        // An unset grid index is treated as 0, so a cell not yet placed in the grid reads the
        // actor at the top left.
        return formPanel.panel.getCellAt(col == null ? 0 : col, row == null ? 0 : row);
    }

    public void setHeader(boolean header) {
        this.header = header;
        // The pseudo-class lets the stylesheet style header cells through ":header" without a
        // separate style class.
        pseudoClassStateChanged(javafx.css.PseudoClass.getPseudoClass("header"), header);
    }

    public void setBody(boolean body) {
        // Unlike the header and footer setters, this one switches no pseudo-class; the flag is
        // only read back through isBody.
        this.body = body;
    }

    public void setFooter(boolean footer) {
        this.footer = footer;
        pseudoClassStateChanged(javafx.css.PseudoClass.getPseudoClass("footer"), footer);
    }

    public boolean isHeader() {
        return header;
    }

    public boolean isBody() {
        return body;
    }

    public boolean isFooter() {
        return footer;
    }

    @Override
    public void rebuild() {
        Actor actor = getActor();
        if (actor instanceof PanelActor) {
            // The nested FormPanel is kept if it still shows this very panel, so a rebuild updates
            // it in place. A new one is made when the cell is empty, holds a label, or holds a
            // FormPanel of another panel.
            FormPanel inner = getChildren().isEmpty() || !(getChildren().get(0) instanceof FormPanel) || ((FormPanel) getChildren().get(0)).panel != actor
                    ? new FormPanel(formPanel.editor, (PanelActor) actor) : (FormPanel) getChildren().get(0);
            getChildren().setAll(inner);
            inner.rebuild();
        } else {
            // A cell with no actor still gets a label, with empty text, so the cell keeps a child
            // after each rebuild.
            getChildren().setAll(new Label(actor == null ? "" : actor.getName()));
        }
    }

    @Override
    public void refreshChildren() {
        rebuild();
    }
}
