/*
 * Tip set holding only the SQL editor texts from this class's resources; it keeps DefaultTip's
 * "tips" resource name, and its title overrides return the same strings as DefaultTip.
 */
package com.alravia.dbs.tips.tips;

import com.alravia.dbs.deadlock.TipSet;
import com.alravia.dbs.project.ui.frame.Workspace;

@TipSet
public class SqlTips  extends DefaultTip {

    public SqlTips(Workspace workspace) {
        super(workspace);
        loadTips(SqlTips.class);
    }

    @Override
    public String getTitle() {
        return "SQL Editor Tips";
    }

    @Override
    public String getDialogTitle() {
        return "Tip of the Day";
    }

    @Override
    public String getHeading() {
        return "Did you know ... ?";
    }

}
