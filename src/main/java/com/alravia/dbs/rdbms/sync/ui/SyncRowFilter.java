/*
 * A predicate that decides whether a row's change handler is accepted.
 */
package com.alravia.dbs.rdbms.sync.ui;

import com.alravia.dbs.rdbms.sync.actions.ChangeHandler;

public interface SyncRowFilter {
    boolean accept(ChangeHandler change);
}
