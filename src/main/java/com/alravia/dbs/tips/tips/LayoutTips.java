/*
 * Layout tip set that loads numbered tip texts from this class's resources under a fixed title.
 */
package com.alravia.dbs.tips.tips;

import com.alravia.dbs.deadlock.TipSet;
import com.alravia.dbs.project.ui.frame.Workspace;

/**
 * Tips shown for diagram layout.
 */
@TipSet
public class LayoutTips extends DefaultTip {

    public LayoutTips(Workspace workspace) {
        super(workspace);
        // This must follow super, which stores the workspace that loading reads.
        loadTips(LayoutTips.class);
    }

    @Override
    public String getTitle() {
        return "Layout Tips";
    }

}
