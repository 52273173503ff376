package com.alravia.dbs.diagram.fx;

import com.alravia.dbs.forms.fx.designer.FxFormApplicationTool;
import com.alravia.dbs.project.fx.frame.FxWebView;
import com.alravia.dbs.project.fx.frame.Workspace;
import com.alravia.dbs.schema.Layout;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.layout.BorderPane;

/**
 * A layout of the project: its drawing, and the tools opened on it in tabs beside the drawing.
 */
public class FxLayoutPane extends BorderPane {

    private final Workspace workspace;
    public final Layout layout;
    private final TabPane tabs = new TabPane();

    public FxLayoutPane(Workspace workspace, Layout layout) {
        this.workspace = workspace;
        this.layout = layout;
        Tab diagramTab = new Tab(layout.getName(), new ScrollPane(new FxDrawingPane(layout, true)));
        diagramTab.setClosable(false);
        tabs.getTabs().add(diagramTab);
        setCenter(tabs);
    }

    public Workspace getWorkspace() {
        return workspace;
    }

    /**
     * The form player of that name in a tab of this pane, made and shown when first asked for.
     */
    public FxFormApplicationTool getApplicationTool(String id) {
        for (Tab tab : tabs.getTabs()) {
            if (tab.getContent() instanceof FxFormApplicationTool && id.equals(tab.getText())) {
                tabs.getSelectionModel().select(tab);
                return (FxFormApplicationTool) tab.getContent();
            }
        }
        FxFormApplicationTool tool = new FxFormApplicationTool(this, id);
        Tab tab = new Tab(id, tool);
        tabs.getTabs().add(tab);
        tabs.getSelectionModel().select(tab);
        return tool;
    }

    /**
     * Shows the page in a new tab of that title.
     */
    public void openBrowser(String title, String url) {
        FxWebView view = new FxWebView();
        view.load(url);
        Tab tab = new Tab(title, view);
        tabs.getTabs().add(tab);
        tabs.getSelectionModel().select(tab);
    }
}
