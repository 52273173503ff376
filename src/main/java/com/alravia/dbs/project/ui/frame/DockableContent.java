/*
 * Content for a docking frame: supplies its key and title, and can refresh itself.
 */
package com.alravia.dbs.project.ui.frame;

public interface DockableContent {

    public String getKey();
    public String getTitle();
    public void refresh();
}
