package com.alravia.dbs.forms.model.unit;

/**
 * How a form opens: in the window of the caller (page) or in a window of its own (dialog).
 */
public enum FormView {
    page, dialog
}
