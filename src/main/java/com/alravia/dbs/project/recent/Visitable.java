package com.alravia.dbs.project.recent;

import com.alravia.dbs.diagram.model.ChangeEvent;

/**
 * Receives change events that Project.notifyChange forwards to its registered children.
 */
public interface Visitable
{
    public abstract void accept( ChangeEvent event );
}
