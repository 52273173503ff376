/*
 * Adapts a FormFxContainer to the tool and unit editor interfaces for a layout pane: the workspace
 * and the edited unit both come from the pane, and getUnit returns that same layout. The editor
 * reports itself not editable, never modified and always closable, and its lifecycle, undo and
 * zoom hooks do nothing.
 */
package com.alravia.dbs.forms.fx.designer;

import com.alravia.dbs.diagram.fx.FxLayoutPane;
import com.alravia.dbs.diagram.model.AbstractUnit;
import com.alravia.dbs.diagram.model.FxToolEditor;
import com.alravia.dbs.diagram.model.FxUnitEditor;
import com.alravia.dbs.diagram.model.Unit;
import com.alravia.dbs.forms.play.javaFx.FormFxContainer;
import com.alravia.dbs.project.fx.frame.Workspace;
import com.alravia.dbs.sys.Rx;
import com.alravia.dbs.sys.fx.glyph.Awesome;
import com.alravia.dbs.sys.fx.glyph.Glyph;

public class FxFormApplicationTool extends FormFxContainer implements FxToolEditor, FxUnitEditor {

    private final FxLayoutPane layoutPane;
    private final String name;
    /**
     * Exposes the inherited resources object under the name rx.
     */
    public final Rx rx = resources;

    public FxFormApplicationTool(FxLayoutPane layoutPane, String name) {
        // The superclass receives the pane's workspace, the same one getWorkspace returns later.
        super(layoutPane.getWorkspace());
        this.layoutPane = layoutPane;
        this.name = name;
    }

    @Override
    public Workspace getWorkspace() {
        return layoutPane.getWorkspace();
    }

    /**
     * Return the currently edited Unit.
     */
    @Override
    public AbstractUnit getEditedUnit() {
        return layoutPane.layout;
    }

    @Override
    public void closeConnections() {
    }

    @Override
    public void refresh() {
    }


    @Override
    public String getEditorName() {
        return name;
    }


    @Override
    public void saveState() {
    }

    @Override
    public boolean canClose() {
        // Closing is never refused; isModified is always false, so there is no pending change to
        // lose.
        return true;
    }

    @Override
    public boolean isModified() {
        return false;
    }

    /**
     * Return the Icon
     */
    @Override
    public Glyph getGlyph() {
        return Awesome.COMPASS;
    }

    @Override
    public String getIconPath() {
        return "forms/form.png";
    }

    @Override
    public boolean isEditable() {
       return false;
    }

    @Override
    public void onActivate() {
    }

    @Override
    public void undo(boolean forRedo) {

    }

    @Override
    public void zoom(int delta) {
    }

    /**
     * Same object as getEditedUnit: the pane's layout field, read on each call.
     */
    @Override
    public Unit getUnit() {
        return getEditedUnit();
    }
}
