package com.alravia.dbs.layout.ui;

import com.alravia.dbs.diagram.model.ChangeEvent;
import com.alravia.dbs.project.recent.Visitable;

import javax.swing.SwingUtilities;

/**
 * Redraws a layout pane when its project reports a change of the model, such as a table edited
 * or removed elsewhere. Registers itself with the project.
 */
public class LayoutListener implements Visitable {

    private final LayoutPane layoutPane;
    private final DiagramPane diagramPane;

    public LayoutListener(LayoutPane layoutPane, DiagramPane diagramPane) {
        this.layoutPane = layoutPane;
        this.diagramPane = diagramPane;
        layoutPane.layoutModel.project.addChild(this);
    }

    /**
     * Changes may come from background tasks, so the redraw runs on the event thread.
     */
    @Override
    public void accept(ChangeEvent event) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                layoutPane.refresh();
                diagramPane.refresh();
            }
        });
    }
}
