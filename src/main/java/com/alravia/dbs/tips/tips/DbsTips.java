/*
 * Groups the layout, browse, sync, query and SQL tip sets into one list titled "DbSchema Tips",
 * and reports itself as a group.
 */
package com.alravia.dbs.tips.tips;

import com.alravia.dbs.deadlock.TipSet;
import com.alravia.dbs.project.ui.frame.Workspace;

@TipSet
public class DbsTips extends DefaultTip {

    public DbsTips(Workspace workspace) {
        super(workspace);
        // Each call appends that class's numbered texts, so this order is the order shown.
        loadTips(LayoutTips.class);
        loadTips(BrowseTips.class);
        loadTips(SyncTips.class);
        loadTips(QueryTips.class);
        loadTips(SqlTips.class);
    }

    @Override
    public String getTitle() {
        return "DbSchema Tips";
    }

    @Override
    public boolean isGroup(){
        return true;
    }

}
