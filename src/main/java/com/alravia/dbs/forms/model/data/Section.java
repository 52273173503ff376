package com.alravia.dbs.forms.model.data;

/**
 * The parts of a panel's rows: the header rows at the top, the footer rows at the bottom, and the
 * body between them, repeated for each record of the panel's data source.
 */
public enum Section {
    header, body, footer
}
