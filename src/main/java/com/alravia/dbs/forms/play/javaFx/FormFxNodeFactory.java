/*
 * Builds the JavaFX node for one form actor against a data record, choosing the control by the
 * actor's type. createFxNode wraps buildFxNode. On success it tags the node with the path and
 * actor name and passes it through FxUtil.decorateNode. If any Throwable is thrown, it logs the
 * error and returns a red error label instead, so one broken actor does not stop the rest of the
 * form from showing. Panels, tables and tabbed panes are handed to FormFxPane, FormFxTable or
 * FormFxHtmlPane. FormFxPane calls createFxNode again for each of its cells, so nested panels are
 * built recursively through this class.
 */
package com.alravia.dbs.forms.play.javaFx;

import com.alravia.dbs.diagram.util.swing.Img;
import com.alravia.dbs.diagram.util.util.StringUtil;
import com.alravia.dbs.forms.model.actors.Actor;
import com.alravia.dbs.forms.model.actors.ActorType;
import com.alravia.dbs.forms.model.actors.ButtonActor;
import com.alravia.dbs.forms.model.actors.ChartActor;
import com.alravia.dbs.forms.model.actors.DbImageActor;
import com.alravia.dbs.forms.model.actors.FormUrl;
import com.alravia.dbs.forms.model.actors.ImageActor;
import com.alravia.dbs.forms.model.actors.ListActor;
import com.alravia.dbs.forms.model.actors.MenuActor;
import com.alravia.dbs.forms.model.actors.PanelActor;
import com.alravia.dbs.forms.model.actors.RadioActor;
import com.alravia.dbs.forms.model.actors.TabbedPaneActor;
import com.alravia.dbs.forms.model.actors.TextFieldActor;
import com.alravia.dbs.forms.model.actors.UploadFileActor;
import com.alravia.dbs.forms.model.data.ListItems;
import com.alravia.dbs.forms.model.data.Record;
import com.alravia.dbs.forms.model.data.Section;
import com.alravia.dbs.rdbms.connect.model.envoy.Envoy;
import com.alravia.dbs.sys.Log;
import com.alravia.dbs.sys.Rx;
import com.alravia.dbs.sys.fx.FxUtil;

import java.io.File;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.CheckBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.ToolBar;
import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;
import javafx.stage.FileChooser;

public class FormFxNodeFactory {


    /**
     * Returns null when buildFxNode has no case for the actor's type, and in that case nothing is
     * tagged or decorated. The "dbs.path" and "dbs.actor.name" properties are set on the node that
     * buildFxNode returned, before decorateNode's result replaces it in the variable that is
     * returned.
     */
    public static Node createFxNode(FormFxContainer container, Node gridPane, Record dataRecord, Envoy envoy, Actor actor, Section section, String path) {
        try {
            Node node = buildFxNode(container, gridPane, dataRecord, envoy, actor, section, path);
            if (node != null) {
                node.getProperties().put("dbs.path", path);
                node.getProperties().put("dbs.actor.name", actor.getName());
                node = FxUtil.decorateNode(actor, node);
            }
            return node;
        } catch (Throwable e) {
            final Label label = new Label("Internal error: " + e.toString());
            Log.error("Error in Forms FxPlayer. Please inform DbSchema support. ", e);
            label.setGraphic(new ImageView(Img.getImage("error_small.png")));
            label.setStyle("-fx-text-fill: red;");
            Tooltip.install(label, new Tooltip(e.getLocalizedMessage()));
            return label;
        }
    }


    /**
     * Each case casts the actor to the subclass that matches its type, so an actor whose class
     * does not fit its type throws, and createFxNode turns that into the error label. Types with
     * no case fall through to return null.
     */
    public static Node buildFxNode(FormFxContainer formFxContainer, Node gridPane, Record dataRecord, Envoy envoy, Actor actor, Section section, String path) {
        switch (actor.type) {
            case menu: {
                ToolBar toolBar = new ToolBar();
                MenuActor menuActor = (MenuActor) actor;
                // A menu actor can point at another menu; when it does, the toolbar is filled from
                // the referred menu's root item instead of its own.
                if (menuActor.getReferredMenu() != null) {
                    menuActor = menuActor.getReferredMenu();
                }
                FormFxMenuBuilder.fillToolBar(formFxContainer, toolBar, menuActor.rootMenuItemActor, dataRecord, path);
                return toolBar;
            }
            case panel: {
                final PanelActor panelActor = (PanelActor) actor;
                // The panel is either rendered as HTML in a web view or laid out as a grid of
                // controls; both are built from the same record, path and envoy.
                if (panelActor.isAsHtmlInJavaFx()) {
                    return new FormFxHtmlPane(formFxContainer, dataRecord, panelActor, path, envoy).webView;
                } else {
                    FormFxPane pane = new FormFxPane(formFxContainer, dataRecord, panelActor, path, envoy);
                    // The grid is returned only after populate has run on the pane.
                    pane.populate();
                    return pane.gridPane;
                }
            }
            case table: {
                FormFxTable table = new FormFxTable(formFxContainer, dataRecord, (PanelActor) actor, path, envoy);
                table.populate();
                return table.grid;
            }

            case tabbed_pane: {
                TabPane tabPane = new TabPane();
                // Each tab gets its own FormFxPane, built from the same record and path, and the
                // tab title is the panel's name.
                for (PanelActor panelActor : ((TabbedPaneActor) actor).tabs) {
                    FormFxPane pane = new FormFxPane(formFxContainer, dataRecord, panelActor, path, envoy);
                    pane.populate();
                    Tab tab = new Tab(panelActor.getName());
                    tab.setContent(pane.gridPane);
                    tabPane.getTabs().add(tab);
                }
                return tabPane;
            }

            case debugger: {
                Label label = new Label();
                label.setText(dataRecord.getDebuggerText(false));
                label.setStyle("-fx-font-family: monospace;");
                return label;
            }
            case label: {
                // The label text is the actor's plain name evaluated as a template against the
                // record, so it can show record values.
                final String evaluatedName = dataRecord.evaluateTemplate(actor.getPlainName());
                // Takes the styled branch for header labels, labels with a glyph name, or labels
                // whose template name is H1, H2 or H3 in any case. Within it the H sizes win over
                // header bold. For example, a header label with template "h2" gets 180% font size
                // and no bold.
                if (section == Section.header ||
                        actor.getGlyphName() != null ||
                        "H1".equalsIgnoreCase(actor.getTemplateName()) ||
                        "H2".equalsIgnoreCase(actor.getTemplateName()) ||
                        "H3".equalsIgnoreCase(actor.getTemplateName())) {

                    final Label outputLabel = new Label(evaluatedName);
                    if (actor.getImageIconURL() != null) {
                        outputLabel.setGraphic(new ImageView(actor.getImageIconURL().toString()));
                    }
                    if ("H1".equalsIgnoreCase(actor.getTemplateName())) {
                        outputLabel.setStyle("-fx-font-size: 240%;");
                    } else if ("H2".equalsIgnoreCase(actor.getTemplateName())) {
                        outputLabel.setStyle("-fx-font-size: 180%;");
                    } else if ("H3".equalsIgnoreCase(actor.getTemplateName())) {
                        outputLabel.setStyle("-fx-font-size: 140%;");
                    } else if (section == Section.header) {
                        outputLabel.setStyle("-fx-font-weight: bold;");
                    }
                    return outputLabel;
                } else {
                    return new Label(evaluatedName);
                }
            }
            case image:
                // The image URL is evaluated per record, so each record can show a different
                // image.
                String url = ((ImageActor) actor).evaluateURL(dataRecord);
                Log.info("SHOW IMAGE: " + url);
                return new ImageView(url);

            case radio: {
                RadioActor radioActor = (RadioActor) actor;
                String text = dataRecord.evaluateTemplate(radioActor.getText());
                // Skipping arm for a read-only actor keeps a press from arming the button, so a
                // click does not change its selection. The control is not disabled and keeps its
                // normal look.
                RadioButton radioButton = new RadioButton(text) {
                    @Override
                    public void arm() {
                        if (!radioActor.isReadOnly()) {
                            super.arm();
                        }
                    }
                };
                // Selection comes from the record's boolean stored under the actor's name, and is
                // false when that value is absent.
                radioButton.setSelected(dataRecord.getBoolean(radioActor.getName(), false));
                // Radios with the same filled group name get one toggle group, held by the page
                // actor, so selecting one deselects the others on that page.
                if (StringUtil.isFilled(radioActor.getGroupName())) {
                    radioButton.setToggleGroup(actor.getPageActor().getOrCreateFxToggleGroup(radioActor.getGroupName()));
                }
                return radioButton;
            }
            case checkbox: {
                // Checkboxes reuse RadioActor and the same read-only arm override, but they never
                // join a toggle group.
                RadioActor radioActor = (RadioActor) actor;
                String text = dataRecord.evaluateTemplate(radioActor.getText());
                CheckBox checkBox = new CheckBox(text) {
                    @Override
                    public void arm() {
                        if (!radioActor.isReadOnly()) {
                            super.arm();
                        }
                    }
                };
                checkBox.setSelected(dataRecord.getBoolean(radioActor.getName(), false));
                return checkBox;
            }

            case text_field: {
                TextFieldActor textFieldActor = ((TextFieldActor) actor);
                switch (textFieldActor.getDataType()) {
                    // The password field starts empty; the record's value is not loaded into it.
                    case password: {
                        return new PasswordField();
                    }
                    case date: {
                        DatePicker datePicker = new DatePicker();
                        datePicker.setEditable(true);
                        Date valueDate = dataRecord.getDate(actor.getName());
                        if (valueDate != null) {
                            // The Date is converted to a local date in the system default zone.
                            // For example, a value at 23:30 UTC shown on a machine at UTC+2
                            // appears as the next day.
                            LocalDateTime localDateTime = LocalDateTime.ofInstant(valueDate.toInstant(), ZoneId.systemDefault());
                            datePicker.setValue(localDateTime.toLocalDate());
                        }
                        return datePicker;
                    }
                    default:
                        return new TextField(dataRecord.getString(actor.getName()));
                }
            }
            case text_area:
                return new TextArea(dataRecord.getString(actor.getName()));

            case href:
            case button: {
                // The form URL is resolved against the record once, when the node is built. Each
                // click then queues a FormFxPlayTask for that URL through the container's
                // resources.
                final FormUrl formUrl = ((ButtonActor) actor).url.createJavaFxUsage(dataRecord);
                String text = dataRecord.evaluateTemplate(actor.getPlainName());
                ButtonBase buttonBase = null;
                // Both types share this code. A button actor becomes a Button, and an href actor
                // becomes a blue, underlined Hyperlink.
                if (actor.type == ActorType.button) {
                    buttonBase = new Button(text);
                } else {
                    buttonBase = new Hyperlink(text);
                    buttonBase.setStyle("-fx-text-fill: #005094;-fx-underline: true;");
                }
                buttonBase.setOnAction(actionEvent -> formFxContainer.resources.execute(new FormFxPlayTask(formFxContainer, formUrl, path)));
                // The disable variable is evaluated against the record, and is treated as false
                // when it yields nothing usable.
                if (dataRecord.evaluateVariablesAndGroovyToBoolean(actor.getDisableVariable(), false)) {
                    buttonBase.setDisable(true);
                }

                // An icon URL takes precedence over a glyph; the glyph is used only when there is
                // no icon.
                if (actor.getImageIconURL() != null) {
                    buttonBase.setGraphic(new ImageView(actor.getImageIconURL().toString()));
                } else if (actor.getGlyphName() != null) {
                    buttonBase.setGraphic(Rx.createGlyph(actor.getGlyphName()));
                }
                return buttonBase;
            }

            case list:
            case combo_box: {
                final ListActor listActor = (ListActor) actor;
                final ListItems items;
                // With a data source, a fresh ListItems is filled by evaluating it through the
                // envoy on every build. Without one, the actor's own user-defined items are used
                // directly.
                if (listActor.hasDataSource()) {
                    items = new ListItems(listActor);
                    dataRecord.evaluateDataSource(((ListActor) actor), envoy, items);
                } else {
                    items = listActor.userDefinedItems;
                }
                // The record's current value under the actor's name is passed in as the starting
                // value for the combo or list.
                return actor.type == ActorType.combo_box
                        ? new FormFxCombo(dataRecord.get(actor.getName()), items)
                        : new FormFxList(dataRecord.get(actor.getName()), items);
            }
            case upload_file:
                UploadFileActor uploadFileActor = (UploadFileActor) actor;
                final Button button = new Button();
                // The chooser is owned by the window of the grid pane's scene. Only the chosen
                // file's name, not its path, is stored in the record under the actor's name.
                // Cancelling returns null and leaves the record unchanged.
                button.setOnAction(event -> {
                    FileChooser fileChooser = new FileChooser();
                    File file = fileChooser.showOpenDialog(gridPane.getScene().getWindow());
                    if (file != null) {
                        dataRecord.put(uploadFileActor.getName(), file.getName());
                    }
                });
                return button;
            case chart: {
                // A template name containing "line" in any case gives an XY chart, and any other
                // name gives a pie chart. A null template name throws here, and the caller turns
                // that into the error label.
                if (actor.getTemplateName().toLowerCase().contains("line")) {
                    final FormFxXYChart lineChart = new FormFxXYChart((ChartActor) actor);
                    dataRecord.evaluateDataSource(((ChartActor) actor), envoy, lineChart.model);
                    return lineChart.toChart();
                } else {
                    final FormFxPieChart pieChart = new FormFxPieChart((ChartActor) actor);
                    dataRecord.evaluateDataSource(((ChartActor) actor), envoy, pieChart.chartModel);
                    return pieChart.createChart();
                }

            }
            // The image is evaluated from the current record.
            case db_image:
                DbImageActor dbImageActor = (DbImageActor) actor;
                return new ImageView(dbImageActor.evaluateImage(dataRecord));
        }
        // Types without a case reach this line. createFxNode passes the null on, and FormFxPane
        // skips null nodes.
        return null;
    }


}
