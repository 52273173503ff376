/*
 * States a BrowseTableModel passes through; setState acts specially on insert, plannedToLoad and
 * loaded.
 */
package com.alravia.dbs.browse.loader;

public enum LoadState {
    fresh, plannedToLoad, loading, loaded, insert, timeout, failed
}
