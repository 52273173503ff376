/*
 * Pairs a value with an int kind code. SqlQuery.addValue stores these among a query's values.
 */
package com.alravia.dbs.rdbms.connect.config;

public class DateLiteral {
    public final Object value;
    public final int kind;

    public DateLiteral(Object value, int kind) {
        this.value = value;
        this.kind = kind;
    }
}
