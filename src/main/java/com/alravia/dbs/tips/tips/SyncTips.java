/*
 * Synchronization tip set that loads numbered tip texts from this class's resources under a fixed
 * title.
 */
package com.alravia.dbs.tips.tips;

import com.alravia.dbs.deadlock.TipSet;
import com.alravia.dbs.project.ui.frame.Workspace;

/**
 * Tips shown for schema synchronization.
 */
@TipSet
public class SyncTips extends DefaultTip {

    public SyncTips(Workspace workspace) {
        super(workspace);
        // This needs the workspace set by super to reach the resource map.
        loadTips(SyncTips.class);
    }

    @Override
    public String getTitle() {
        return "Synchronization Tips";
    }

}
