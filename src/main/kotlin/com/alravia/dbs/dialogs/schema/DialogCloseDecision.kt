package com.alravia.dbs.dialogs.schema

/** What a dialog's apply decides: close the dialog, or keep it open (to correct an input). */
enum class DialogCloseDecision {
    CLOSE,
    KEEP_OPEN,
}
