package com.alravia.dbs.dialogs.layout;

/**
 * A window that belongs to a workspace; its dialogs reach the workspace through it. Implementations
 * narrow the type of the workspace they return.
 */
public interface WorkspaceWindow {
    Object getWorkspace();
}
