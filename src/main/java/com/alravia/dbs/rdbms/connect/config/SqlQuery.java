/*
 * Holds SQL text and an untyped list of values. The constructors wrap up to three strings as
 * QueryValue entries, addValue adds DateLiteral entries, and addValues adds objects of any type.
 * The selected index starts at -1, which means nothing is selected.
 */
package com.alravia.dbs.rdbms.connect.config;

import java.util.ArrayList;
import java.util.List;

/**
 * A query: its SQL text, a list of values and a selected index, where -1 means none is set.
 */
public class SqlQuery {

    /**
     * Starts as an empty string; setSql and the constructors accept null.
     */
    private String sql = "";

    /**
     * Entries may be of mixed types, and getValues returns this list itself.
     */
    private final List values = new ArrayList();

    private int selectedIndex = -1;

    public SqlQuery() {
    }

    public SqlQuery(String sql) {
        this.sql = sql;
    }

    public SqlQuery(String sql, String mainValue) {
        this.sql = sql;
        values.add(new QueryValue(mainValue));
    }

    public SqlQuery(String sql, String mainValue, String value2) {
        this.sql = sql;
        values.add(new QueryValue(mainValue));
        values.add(new QueryValue(value2));
    }

    public SqlQuery(String sql, String mainValue, String value2, String value3) {
        this.sql = sql;
        values.add(new QueryValue(mainValue));
        values.add(new QueryValue(value2));
        values.add(new QueryValue(value3));
    }

    public void setSql( String sql ){
        this.sql = sql;
    }

    public String getSql() {
        return sql;
    }


    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    /**
     * @return true if the selected index is zero or greater.
     */
    public boolean hasSelection() {
        return selectedIndex >= 0;
    }

    /**
     * @return the selected index.
     */
    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void addValue(DateLiteral dateLiteral) {
        values.add(dateLiteral);
    }

    public void addValues( List os ){
        values.addAll( os);
    }

    public List getValues() {
        return values;
    }

    /**
     * Every value is followed by ", ". For example, "SELECT ?" with the value x gives "SELECT ? [
     * x,  ] ", and with no values it gives "SELECT ? [  ] ".
     */
    public String toString() {
        StringBuilder s = new StringBuilder(sql);
        s.append(" [ ");
        for (Object value : values) {
            s.append(value);
            s.append(", ");
        }
        s.append(" ] ");
        return s.toString();
    }
}
