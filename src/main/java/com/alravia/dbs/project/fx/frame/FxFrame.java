package com.alravia.dbs.project.fx.frame;

import com.alravia.dbs.diagram.fx.FxLayoutPane;
import com.alravia.dbs.schema.Connector;
import com.alravia.dbs.schema.Layout;
import com.alravia.dbs.sys.Rx;
import javafx.scene.Scene;
import javafx.stage.Stage;

/**
 * The window of a workspace; it shows one layout of the project at a time.
 */
public class FxFrame extends Stage {

    public final Rx rx = new Rx(FxFrame.class, this);
    public final Workspace workspace;
    private FxLayoutPane layoutPane;

    public FxFrame(Workspace workspace) {
        this.workspace = workspace;
        setTitle(workspace.project.getName());
    }

    /**
     * The connection of the workspace, or null.
     */
    public Connector getConnector() {
        return workspace.getConnection();
    }

    /**
     * The pane of the layout shown; null before one is shown.
     */
    public FxLayoutPane getLayoutPane() {
        return layoutPane;
    }

    public void showLayout(Layout layout) {
        layoutPane = new FxLayoutPane(workspace, layout);
        Scene scene = new Scene(layoutPane, 1000, 700);
        scene.getStylesheets().addAll(workspace.getStylesheets());
        setScene(scene);
    }
}
