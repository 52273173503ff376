/*
 * Provides the properties dialog for a panel actor: name, scripts, template and CSS class, JavaFX
 * display options, size, and the number of header and footer rows. The controls are filled from
 * the actor in the constructor and laid out in createContentPane. Nothing is written back until
 * apply, which copies every control into the actor, applies the size, refreshes the actor and then
 * updates and redraws the form editor.
 */
package com.alravia.dbs.forms.fx.editors;

import com.alravia.dbs.forms.fx.designer.FxFormEditor;
import com.alravia.dbs.forms.fx.editors.components.ScriptsPane;
import com.alravia.dbs.forms.fx.editors.components.SizePanel;
import com.alravia.dbs.forms.fx.editors.components.TemplatePanel;
import com.alravia.dbs.forms.model.actors.Actor;
import com.alravia.dbs.forms.model.actors.PanelActor;
import com.alravia.dbs.sys.Action;
import com.alravia.dbs.sys.fx.FlowPane$;
import com.alravia.dbs.sys.fx.GridPane$;

import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.Spinner;
import javafx.scene.control.TextField;

public class PanelActorEditor extends ActorEditor {

    public final PanelActor panelActor;
    private final TextField nameField;
    private final TemplatePanel templatePanel;
    private final CheckBox htmlCheckBox;
    private final CheckBox scrollCheckBox;
    private final SizePanel sizePanel;
    private final Spinner headerRowsSpinner;
    private final Spinner footerRowsSpinner;

    public PanelActorEditor(FxFormEditor formEditor, PanelActor panelActor) {
        super(formEditor);
        this.panelActor = panelActor;
        templatePanel = new TemplatePanel(panelActor);
        sizePanel = new SizePanel(panelActor, SizePanel.Usage.size);
        // The header and footer spinners each take a value from 0 to 10, starting at the actor's
        // stored count.
        headerRowsSpinner = new Spinner(0, 10, panelActor.getHeaderRows());
        footerRowsSpinner = new Spinner(0, 10, panelActor.getFooterRows());
        headerRowsSpinner.setPrefWidth(60);
        footerRowsSpinner.setPrefWidth(60);

        // The data-source action is enabled only while the panel actor reports a data source.
        rx.setFlag("flagDataSource", panelActor::hasDataSource);

        nameField = rx.createTextField("name");
        nameField.setText(panelActor.getName());
        htmlCheckBox = rx.createCheckBox("javaFxHtml");
        scrollCheckBox = rx.createCheckBox("scrollable");
        htmlCheckBox.setSelected(panelActor.isAsHtmlInJavaFx());
        scrollCheckBox.setSelected(panelActor.isUseScroll());
        nameField.setText(panelActor.getName());
        rx.updateActions();
    }

    @Override
    public Node createContentPane() {
        // When the scripts pane asks its owner to close, the whole editor dialog closes.
        final ScriptsPane scriptsPane = new ScriptsPane(this.formEditor, PanelActorEditor.this, panelActor) {
            @Override
            protected void closeOwner() {
                PanelActorEditor.this.close();
            }
        };

        GridPane$ area = new GridPane$()
            .withPadding()
            .withGaps()
            .withColumns(new int[]{-2, -1})
            .add(rx.createLabel("name"), "0,0,r,c")
            .add(nameField, "1,0,f,c")

            .add(rx.createLabel("scripts"), "0,1,r,c")
            .add(scriptsPane, "1,1,l,c")

            .add(rx.createLabel("template"), "0,2,r,c")
            .add(templatePanel, "1,2,f,c")
            .add(rx.createLabel("javaFX"), "0,3,r,c")
            .add(new FlowPane$()
                    .withGaps()
                    .add(htmlCheckBox, scrollCheckBox, rx.createLabel("size"), sizePanel),
                "1,3,r,c"
            )
            .add(new FlowPane$()
                    .withGaps()
                    .add(new Label("Header rows"), headerRowsSpinner, new Label("Footer rows"), footerRowsSpinner),
                "1,4,r,c"
            );
        return area;
    }

    @Action(flag = "flagDataSource")
    public void editDataSource() {

    }

    @Override
    @Action
    public boolean apply() {
        panelActor.rename(nameField.getText());
        panelActor.setTemplateName(templatePanel.templateCombo.getValue());
        panelActor.setCssClass(templatePanel.cssClassCombo.getValue());
        panelActor.setAsHtmlInJavaFx(htmlCheckBox.isSelected());
        panelActor.setUseScroll(scrollCheckBox.isSelected());
        // The spinners were built from int bounds, so their values are Integers.
        panelActor.setHeaderRows((Integer) headerRowsSpinner.getValue());
        panelActor.setFooterRows((Integer) footerRowsSpinner.getValue());
        // The size panel writes its own values into the actor, and this happens before refresh so
        // the refresh sees the new size.
        sizePanel.applySize();
        panelActor.refresh();
        // The form is updated before the designer is redrawn, so the drawing reflects the changed
        // panel.
        formEditor.updateForm();
        formEditor.refreshDesigner();
        return true;
    }

    @Override
    public void createButtons() {
        // The dialog offers OK, which runs apply, and Cancel, which discards the control values.
        createOkButton();
        createCancelButton();
    }

    @Override
    protected Actor getActor() {
        return panelActor;
    }

}
