package com.alravia.dbs.rdbms.connect.config;

/**
 * A text value bound to one parameter of a query, in the order it was added to the SqlQuery.
 */
public class QueryValue {

    public final String value;

    public QueryValue(String value) {
        this.value = value;
    }

    public String toString() {
        return value;
    }
}
