package com.alravia.dbs.tips.tips;

import com.alravia.dbs.deadlock.Marker2;
import com.alravia.dbs.project.ui.frame.Workspace;

/**
 * Tips shown for diagram layout.
 */
@Marker2
public class LayoutTips extends DefaultTip {

    public LayoutTips(Workspace workspace) {
        super(workspace);
        loadTips(LayoutTips.class);
    }

    @Override
    public String getTitle() {
        return "Layout Tips";
    }

}
