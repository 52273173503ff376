package com.alravia.dbs.forms.model.data;

public enum FormScriptType {
    /** The query whose records fill the actor. */
    DataSource,
    /** Runs before the page is shown; the columns of its first record become page variables. */
    Initialization,
    /** Runs after each record of a table. */
    AfterEachRow
}
