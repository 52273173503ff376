/*
 * Query tip set that loads numbered tip texts from this class's resources under a fixed title.
 */
package com.alravia.dbs.tips.tips;

import com.alravia.dbs.deadlock.TipSet;
import com.alravia.dbs.project.ui.frame.Workspace;

/**
 * Tips shown for the query builder.
 */
@TipSet
public class QueryTips extends DefaultTip {

    public QueryTips(Workspace workspace) {
        super(workspace);
        // The group set also loads these, right after the sync tips.
        loadTips(QueryTips.class);
    }

    @Override
    public String getTitle() {
        return "Query Tips";
    }

}
