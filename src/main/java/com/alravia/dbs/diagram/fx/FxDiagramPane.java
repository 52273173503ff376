/*
 * Builds a pane that splits vertically, with the workspace's drawing in a scrollable, editable
 * drawing view on top and an SQL editor on the same workspace below, the divider starting at 70
 * percent of the height.
 */
package com.alravia.dbs.diagram.fx;

import com.alravia.dbs.diagram.model.Drawing;
import com.alravia.dbs.project.fx.Workspace;
import com.alravia.dbs.sql.fx.FxSqlEditor;
import javafx.geometry.Orientation;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.SplitPane;
import javafx.scene.layout.BorderPane;

/**
 * A diagram of the workspace's project, over an SQL editor on its connection.
 */
public class FxDiagramPane extends BorderPane {

    public final Workspace workspace;
    public final FxDrawingPane view;
    private final FxSqlEditor sqlEditor;

    public FxDiagramPane(Workspace workspace, Drawing diagram) {
        this.workspace = workspace;
        // True makes the entities draggable, and drags write their new places back into the
        // drawing's nodes.
        this.view = new FxDrawingPane(diagram, true);
        this.sqlEditor = new FxSqlEditor(workspace);
        SplitPane split = new SplitPane(new ScrollPane(view), sqlEditor);
        split.setOrientation(Orientation.VERTICAL);
        split.setDividerPositions(0.7);
        setCenter(split);
    }

    public Drawing diagram() {
        // Returns the drawing passed to the constructor, as the view holds it.
        return view.drawing();
    }

    public FxSqlEditor sqlEditor() {
        return sqlEditor;
    }
}
