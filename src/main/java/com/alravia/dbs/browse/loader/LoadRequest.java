package com.alravia.dbs.browse.loader;

/**
 * Queued load of one table model, with refresh set when the load was asked to refresh.
 */
class LoadRequest {
    public final BrowseTableModel table;
    public final boolean refresh;
    final BrowseLoadScheduler owner;

    public LoadRequest(BrowseLoadScheduler owner, BrowseTableModel btm, boolean refresh) {
        this.owner = owner;
        this.table = btm;
        this.refresh = refresh;
    }
}
