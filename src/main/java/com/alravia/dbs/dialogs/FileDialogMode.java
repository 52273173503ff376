/*
 * Tells a file chooser whether to open an existing file or save one.
 */
package com.alravia.dbs.dialogs;

public enum FileDialogMode {

    open,

    save
}
