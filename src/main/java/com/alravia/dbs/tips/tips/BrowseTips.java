/*
 * Browse tip set that loads numbered tip texts from this class's resources and names them with a
 * fixed title.
 */
package com.alravia.dbs.tips.tips;

import com.alravia.dbs.deadlock.TipSet;
import com.alravia.dbs.project.ui.frame.Workspace;

/**
 * Tips shown for browsing data.
 */
@TipSet
public class BrowseTips extends DefaultTip {

    public BrowseTips(Workspace workspace) {
        super(workspace);
        // The combined group set loads these too.
        loadTips(BrowseTips.class);
    }

    @Override
    public String getTitle() {
        return "Browse Tips";
    }

}
