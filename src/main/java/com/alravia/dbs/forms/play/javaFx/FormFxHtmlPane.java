/*
 * Renders a form panel to HTML and shows it in a WebView, turning link clicks into form navigation
 * within a container. The constructor renders the panel through HtmlPanel into an indented writer,
 * wraps the prepared text in the page begin and end texts from resources, and loads it. A
 * load-state listener then hooks every anchor once a document has loaded. A custom context menu
 * offers reload, viewing the live source and saving it to a file.
 */
package com.alravia.dbs.forms.play.javaFx;

import com.alravia.dbs.diagram.util.util.StringUtil;
import com.alravia.dbs.forms.fx.FormUtil;
import com.alravia.dbs.forms.model.actors.FormUrl;
import com.alravia.dbs.forms.model.actors.IndentedWriter;
import com.alravia.dbs.forms.model.actors.PanelActor;
import com.alravia.dbs.forms.model.data.Record;
import com.alravia.dbs.forms.play.html.data.HtmlPanel;
import com.alravia.dbs.forms.template.FormTemplatesManager;
import com.alravia.dbs.rdbms.connect.model.envoy.Envoy;
import com.alravia.dbs.sys.Log;
import com.alravia.dbs.sys.Rx;
import com.alravia.dbs.sys.fx.FxAlert;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Worker;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Alert;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.web.WebView;
import javafx.stage.FileChooser;

import org.w3c.dom.NodeList;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.EventTarget;

/*
    Shows a form panel rendered as HTML in a WebView. Clicks on links open the target form.
 */
public class FormFxHtmlPane {

    public final WebView webView = new WebView();
    final Rx resources = new Rx(FormFxHtmlPane.class, this);

    /**
     * pagePath goes both to the HTML renderer and to each FormFxPlayTask started from a link.
     */
    FormFxHtmlPane(final FormFxContainer container, Record record, PanelActor actor, final String pagePath, final Envoy envoy) {
        IndentedWriter writer = new IndentedWriter();
        // The HtmlPanel object is not kept; only the text it leaves in writer is used further
        // down.
        new HtmlPanel(record, actor, pagePath, FormTemplatesManager.getTemplates(), writer, envoy );
        webView.getEngine().getLoadWorker().stateProperty().addListener(new ChangeListener<Worker.State>() {
            @Override
            public void changed(ObservableValue<? extends Worker.State> obs, Worker.State oldValue, Worker.State newValue) {
                // Only a finished load is handled. The listener fires after every load, including
                // reloads, so each new document's anchors get hooked again.
                if (newValue != Worker.State.SUCCEEDED) {
                    return;
                }
                // A single listener instance is shared by all anchors.
                EventListener listener = event -> {
                    if( event.getTarget() != null ) {
                        try {
                            URL url = new URL(event.getTarget().toString());
                            FormUrl formsUrl = actor.pageActor.form.layout.project.translateInFormURL(StringUtil.afterLastSlash(url.getPath()), url.getQuery());
                            // A null result means the link does not translate to a form, and no
                            // task starts.
                            if( formsUrl!=null) {
                                // The JavaFX variant of the URL is built with the current record
                                // and played as a task in the same container through this pane's
                                // resources.
                                FormUrl fxFormsUrl = formsUrl.createJavaFxUsage(record);
                                FormFxPlayTask task = new FormFxPlayTask(container, fxFormsUrl, pagePath );
                                resources.runTask( task );
                            }
                        } catch (MalformedURLException e) {
                            Log.exception(e);
                        }
                    }
                };
                // Every a element in the loaded document is cast to EventTarget and gets the click
                // listener in the bubbling phase, since useCapture is false.
                NodeList nodeList = webView.getEngine().getDocument().getElementsByTagName("a");
                for (int i = 0; i < nodeList.getLength(); i++) {
                    ((EventTarget) nodeList.item(i)).addEventListener("click", listener, false);
                }
            }
        });

        setupContextMenu();
        String outputBody = FormUtil.prepareHtml(writer.toString());
        String html = (resources.getText("pageBegin.text") + outputBody + resources.getText("pageEnd.text"));
        webView.getEngine().loadContent(html);
        webView.setZoom(0.8);
    }

    // Replaces the default WebView context menu with own actions.
    private void setupContextMenu() {
        // Disabling the built-in menu keeps it from appearing together with the custom one shown
        // on a right press below.
        webView.setContextMenuEnabled(false);

        final ContextMenu contextMenu = new ContextMenu();

        MenuItem reload = new MenuItem("Reload");
        reload.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                webView.getEngine().reload();
            }
        });

        MenuItem viewSource = new MenuItem("View Source");
        viewSource.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                showSource();
            }
        });

        MenuItem saveToFile = new MenuItem("Save to File");
        saveToFile.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                saveToFile();
            }
        });

        contextMenu.getItems().addAll(reload, viewSource, saveToFile);

        webView.setOnMousePressed(new EventHandler<MouseEvent>() {
            @Override
            public void handle(final MouseEvent event) {
                // A secondary-button press shows the menu at the pointer's screen position, and a
                // press with any other button hides it.
                if (event.getButton() == MouseButton.SECONDARY) {
                    contextMenu.show(webView, event.getScreenX(), event.getScreenY());
                } else {
                    contextMenu.hide();
                }
            }
        });
    }

    /**
     * Reads the live DOM through JavaScript, so the result reflects the document as it is now,
     * including script changes, rather than the generated string.
     */
    private String getSourceHtml() {
        return (String) webView.getEngine().executeScript("document.documentElement.outerHTML");
    }

    final void showSource() {
        new FxAlert().withTitle("Source Text").withHeader("Source Text").withText(getSourceHtml()).showAndWait();
    }

    final void saveToFile() {
        FileChooser fileChooser = new FileChooser();
        FileChooser.ExtensionFilter htmlFilter = new FileChooser.ExtensionFilter("HTML files (*.html)", "*.html");
        fileChooser.getExtensionFilters().add(htmlFilter);

        // showSaveDialog returns null when the user cancels, and then nothing is written.
        File file = fileChooser.showSaveDialog(webView.getScene().getWindow());
        if (file != null) {
            // try-with-resources closes the writer even on failure. Write errors are shown in an
            // error alert instead of propagating, and FileWriter uses the platform default
            // charset.
            try (FileWriter fw = new FileWriter(file)) {
                fw.write(getSourceHtml());
            } catch (IOException ex) {
                new Alert(Alert.AlertType.ERROR, ex.toString()).showAndWait();
            }
        }
    }
}
