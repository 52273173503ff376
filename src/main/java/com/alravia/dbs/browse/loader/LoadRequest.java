/*
 * Immutable queue entry holding the model to load, whether to refresh, and the owning scheduler.
 */
package com.alravia.dbs.browse.loader;

class LoadRequest {
    public final BrowseTableModel model;
    public final boolean refresh;
    final BrowseLoadScheduler owner;

    public LoadRequest(BrowseLoadScheduler owner, BrowseTableModel model, boolean refresh) {
        this.owner = owner;
        this.model = model;
        this.refresh = refresh;
    }
}
