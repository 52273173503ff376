package com.alravia.dbs.schema;

/**
 * The languages of the query and document editors.
 */
public enum SqlLanguage implements Language {
    Sql, Json
}
