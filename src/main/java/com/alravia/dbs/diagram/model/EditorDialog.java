package com.alravia.dbs.diagram.model;

import com.alravia.dbs.project.ui.frame.Workspace;

import javax.swing.Icon;

/**
 * A dialog that edits one ColumnProvider inside a workspace.
 */
public interface EditorDialog
{
    /**
     * Test if this dialog is showing.
     */
    public boolean isOpen();

    /**
     * Returns the workspace of this dialog.
     */
    public Workspace getWorkspace();

    /**
     * Returns the name of the item being edited.
     */
    public String getName();

    /**
     * Returns the item being edited.
     */
    public ColumnProvider getItem();

    /**
     * Returns the icon of the item being edited.
     */
    public Icon getIcon();

    /**
     * Tests if the dialog was closed with its affirmative action.
     */
    public boolean isConfirmed();
}
