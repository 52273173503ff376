package com.alravia.dbs.rdbms.sync.ui;

import com.alravia.dbs.diagram.model.Diagram;
import com.alravia.dbs.project.ui.frame.Workspace;
import com.alravia.dbs.rdbms.sync.compare.tree.DirectedSync;
import com.alravia.dbs.rdbms.sync.compare.tree.SyncSide;
import com.alravia.dbs.tips.tips.Tip;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog base class that collects one DirectedSync per edited schema in execute(). It commits them
 * to the database when connected, otherwise applies them to the project only and previews their SQL.
 */
public abstract class AbstractSyncDiff extends SyncDialog {
    final List<DirectedSync> diffs = new ArrayList<>();
    public final boolean diffEnabled;

    public AbstractSyncDiff(Workspace workspace, String dialogName, boolean enabled) {
        super(workspace, dialogName, true);
        diffEnabled = enabled;
    }

    public DirectedSync addDiff(Diagram devSchema, Diagram dbSchema, Diagram backupSchema) {
        if (diffEnabled) {
            // Returns null when diffs are disabled, so callers must handle a null result.
            DirectedSync diff = new DirectedSync(devSchema, dbSchema, backupSchema,  true);
            diffs.add(diff);
            return diff;
        }
        return null;
    }

    @Override
    public void submit() {
        if (checkInput()) {
            // Cleared before execute() so a repeated submit does not apply diffs collected
            // earlier.
            diffs.clear();
            execute();
            workspace.getProject().modified = true;
            if (diffEnabled && workspace.isConnected()) {
                new CommitChangesTask(this);
            } else {
                previewSql();
                for (DirectedSync diff : diffs) {
                    diff.applyLeftWithPane(workspace.getLayoutPane());
                }
                onReset();
                closeDialog();
            }

        }
    }

    /**
     * The SQL that Commit into Database will run for the changes applied to the project only goes
     * to the frame's SQL preview, with a tip on it.
     */
    private void previewSql() {
        StringBuilder sql = new StringBuilder();
        for (DirectedSync diff : diffs) {
            sql.append(diff.buildScript(workspace.getProject().getDbType(), null, SyncSide.right));
        }
        if (sql.length() > 0) {
            workspace.getFrame().firePropertyChange("sqlPreview", null, sql.toString());
            if (Tip.isEnabled("sqlPreviewTip.text")) {
                workspace.getFrame().firePropertyChange("sqlPreviewTip", null, workspace.getContext().getResourceMap(AbstractSyncDiff.class).getString("sqlPreviewTip.text"));
            }
        }
    }
}
