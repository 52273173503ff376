/*
 * After the base model applies pending changes, the script result pane refreshes, so its display
 * follows each apply.
 */
package com.alravia.dbs.data.ui;

import com.alravia.dbs.data.result.ResultTableModel;

class ScriptResultListener extends ResultTableModel {
    final ScriptResultPane pane;

    ScriptResultListener(ScriptResultPane _pane) {
        super();
        pane = _pane;
    }

    @Override
    public void applyPending() {
        super.applyPending();
        pane.refreshResults();
    }


}
