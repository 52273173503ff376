/*
 * Hosts a visual query builder as a docked editor: a diagram pane above and a read-only SQL
 * preview with a status line below, plus a toolbar for adding tables, running, opening the
 * statement in an SQL editor and help. The statement lives in the sql field, which refreshSql
 * rebuilds from the diagram pane through QuerySqlBuilder. run, openInSqlEditor and getSelectedText
 * rebuild it first, while getStatement hands out whatever the last rebuild left. The profile key
 * ties the saved frame layout to the layout and the model's name.
 */
package com.alravia.dbs.query.ui;

import com.jidesoft.docking.DockContext;
import com.jidesoft.docking.DockableFrame;
import com.alravia.dbs.data.ui.DataEditor;
import com.alravia.dbs.diagram.model.ColumnProvider;
import com.alravia.dbs.diagram.model.DiagramItem;
import com.alravia.dbs.diagram.model.EditableView;
import com.alravia.dbs.diagram.model.EditorDialog;
import com.alravia.dbs.diagram.util.ActionToolBar;
import com.alravia.dbs.diagram.util.common.TextUtils;
import com.alravia.dbs.dialogs.ForeignKeyTableDialog;
import com.alravia.dbs.layout.ui.LayoutPane;
import com.alravia.dbs.preferences.HelpTopic;
import com.alravia.dbs.project.ui.frame.DockableContent;
import com.alravia.dbs.project.ui.frame.Workspace;
import com.alravia.dbs.query.join.QueryEditorModel;
import com.alravia.dbs.sql.ui.SqlCodeEditor;
import com.alravia.dbs.sql.ui.SqlEditor;

import java.awt.BorderLayout;
import java.awt.Cursor;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jdesktop.application.Action;

/**
 * The visual query builder: tables dropped or added on a diagram, joined by their foreign keys,
 * with the SELECT built from the checked columns, filters, orders and aggregates shown below and
 * run into result frames.
 */
public class QueryEditor extends DataEditor implements EditorDialog, EditableView, DockableContent {

    public final LayoutPane layoutPane;
    public final QueryEditorModel model;
    /**
     * The diagram the tables are placed and joined on.
     */
    public final QueryPane builder;
    private final SqlCodeEditor sqlPreview;
    private final JLabel statusLabel = new JLabel(" ");
    /**
     * Null when the builder produced nothing; every reader here treats null as empty text or as
     * nothing to run.
     */
    private String sql;
    /**
     * Whether runScript has handed out the built statement yet.
     */
    private boolean scriptDone = false;

    public QueryEditor(LayoutPane layoutPane, QueryEditorModel model) {
        super(layoutPane.getWorkspace());
        this.layoutPane = layoutPane;
        this.model = model;
        final Workspace workspace = layoutPane.getWorkspace();
        sqlPreview = new SqlCodeEditor(workspace, workspace.getProject().getAllDiagrams(), getDialect(), false);
        sqlPreview.setEditable(false);
        // Created only after layoutPane and model are set, because the QueryPane constructor reads
        // editor.model and its canvas asks this editor for the workspace.
        builder = new QueryPane(this);

        // The toolbar and frames are added between beginLoadLayoutData and loadLayoutData, so the
        // layout saved under this editor's profile key is applied to them.
        getLayoutPersistence().beginLoadLayoutData();
        final ActionToolBar queryBar = new ActionToolBar("queryBar", 1, 3);
        queryBar.addButton(getAction("addTable"));
        queryBar.addButton(getAction("run"));
        queryBar.addButton(getAction("openInSqlEditor"));
        queryBar.addSeparator();
        queryBar.addButton(getAction("help"));
        getDockableBarManager().addDockableBar(queryBar);

        getDockingManager().setShowTitleBar(false);
        getDockingManager().setShowDividerGripper(true);
        getDockingManager().setEasyTabDock(true);
        getDockingManager().setFloatable(false);

        DockableFrame diagramFrame = new DockableFrame("QueryPane_", getIcon()) {
            public boolean shouldVetoHiding() {
                return false;
            }

            public boolean shouldVetoRemoving() {
                return false;
            }
        };
        diagramFrame.getContext().setInitMode(DockContext.STATE_FRAMEDOCKED);
        diagramFrame.getContext().setInitSide(DockContext.DOCK_SIDE_CENTER);
        diagramFrame.add(builder);
        diagramFrame.setShowTitleBar(false);
        diagramFrame.setVisible(true);
        getDockingManager().addFrame(diagramFrame);

        JPanel sqlPanel = new JPanel(new BorderLayout());
        sqlPanel.add(sqlPreview, BorderLayout.CENTER);
        sqlPanel.add(statusLabel, BorderLayout.SOUTH);
        DockableFrame sqlFrame = new DockableFrame("QuerySql_", getIcon());
        sqlFrame.getContext().setInitMode(DockContext.STATE_FRAMEDOCKED);
        sqlFrame.getContext().setInitSide(DockContext.DOCK_SIDE_SOUTH);
        sqlFrame.add(sqlPanel);
        sqlFrame.setTabTitle("SQL");
        sqlFrame.setPreferredSize(resultFrameSize);
        getDockingManager().addFrame(sqlFrame);

        getLayoutPersistence().setProfileKey(getProfileKey());
        getLayoutPersistence().loadLayoutData();
        // Fills the preview at once, so a reopened query shows its statement before any change.
        refreshSql();
    }

    public javax.swing.Action getAction(String name) {
        return getWorkspace().getContext().getActionMap(this).get(name);
    }

    /**
     * Builds the SELECT again from the diagram and shows it.
     */
    public void refreshSql() {
        sql = new QuerySqlBuilder(builder).buildSql();
        sqlPreview.setText(sql != null ? sql : "");
    }

    @Action
    public void run() {
        refreshSql();
        // Catches both a null and a blank statement, so nothing is sent for an empty diagram.
        if (TextUtils.isBlank(sql)) {
            showMessage("Add a table first.");
            return;
        }
        runQuery(sql, createResultPane(false));
    }

    @Action
    public void addTable() {
        ForeignKeyTableDialog dialog = new ForeignKeyTableDialog(getWorkspace());
        // Tables are added without rearranging; entries that are not DiagramTable are skipped by
        // addTables.
        builder.addTables(dialog.getSelectedNodes(), false);
    }

    /**
     * Opens the built statement in a new SQL editor of the layout.
     */
    @Action
    public void openInSqlEditor() {
        refreshSql();
        SqlEditor editor = new SqlEditor(layoutPane, layoutPane.layoutModel.newSqlEditor(null));
        editor.setText(sql != null ? sql : "");
        layoutPane.addEditor(editor);
    }

    @Action
    public void help() {
        HelpTopic.queryBuilder.show(getWorkspace().getFrame());
    }

    @Action
    public void close() {
        // Removes the layout's frame named by getName, which is the model's display name.
        layoutPane.getDockingManager().removeFrame(getName());
    }

    @Override
    public Workspace getWorkspace() {
        return layoutPane.getWorkspace();
    }

    @Override
    public String getName() {
        // With no model the name is empty, so the profile key ends in "Query:".
        return model != null ? model.getDisplayName() : "";
    }

    @Override
    public Icon getIcon() {
        return QueryEditorModel.ICON;
    }

    @Override
    public DiagramItem getItem() {
        return model;
    }

    @Override
    public ColumnProvider getModel() {
        return model;
    }

    /**
     * The built statement, which run and explain send.
     */
    @Override
    public String getSelectedText() {
        // Rebuilt first so a run or explain never sends a statement older than the diagram.
        refreshSql();
        return sql;
    }

    @Override
    public void prepareScript() {
        // Resets the one-shot flag so the next getStatement returns the statement again.
        scriptDone = false;
    }

    /**
     * The built statement is the whole script: it is returned once, then null.
     */
    @Override
    public String getStatement() {
        // No rebuild happens here: the sql left by the last refreshSql is returned, possibly null.
        // After prepareScript a first call returns it and a second returns null, so a caller
        // reading statements until null gets exactly one.
        if (scriptDone) {
            return null;
        }
        scriptDone = true;
        return sql;
    }

    @Override
    public void refreshControls() {
    }

    @Override
    public String getEditorText() {
        return sql;
    }

    @Override
    public void setStatus(int errorOffset, String message) {
        // The offset is not used; only the message reaches the status label.
        showMessage(message);
    }

    @Override
    public void showMessage(String message) {
        // Null becomes a single space, the label's initial text, so the label never turns empty.
        statusLabel.setText(message != null ? message : " ");
    }

    @Override
    public void setBusy(boolean value) {
        // A null cursor makes the component use its parent's cursor again.
        setCursor(value ? Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) : null);
    }

    // Editor life cycle

    /**
     * An empty query builder is dropped from the layout when it closes.
     */
    @Override
    public boolean isActive() {
        // Besides answering true, this removes an empty model from the layout's query builders on
        // every call.
        if (model.isEmpty()) {
            layoutPane.layoutModel.queryBuilders.remove(model);
        }
        return true;
    }

    @Override
    public boolean isExpanded() {
        return true;
    }

    /**
     * Nothing to store: every change on the diagram goes straight into the query builder model.
     */
    @Override
    public void saveState() {
    }

    @Override
    public void start() {
        // Starting and stopping do the same thing: close the editor's session.
        closeSession();
    }

    @Override
    public void stop() {
        closeSession();
    }

    @Override
    public boolean isSelected() {
        return true;
    }

    @Override
    public boolean hasFocus() {
        // Focus belongs to the diagram canvas; clearFocus below also moves it there.
        return builder.getCanvas().hasFocus();
    }

    @Override
    public void requestFocus() {
        builder.getCanvas().requestFocus();
    }

    @Override
    public void refresh() {
        // The model is refreshed before the pane, which redraws from it and rebuilds the SQL
        // unless an update is under way.
        model.refresh();
        builder.refresh();
    }

    @Override
    public void saveLayoutData() {
        // The key is recomputed because it contains the model's current display name.
        getLayoutPersistence().setProfileKey(getProfileKey());
        getLayoutPersistence().saveLayoutData();
    }

    @Override
    public void clearFocus() {
        builder.getCanvas().requestFocus();
    }

    /**
     * Form: "<layout profile key>/Query:<model name>".
     */
    public String getProfileKey() {
        // Example: a layout key of "L1" and a model named Orders give "L1/Query:Orders".
        return layoutPane.buildProfileKey() + "/" + "Query" + ":" + getName();
    }
}
