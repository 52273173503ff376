package com.alravia.dbs.browse.loader;

import com.alravia.dbs.browse.ui.filter.FilterTemplate;
import com.alravia.dbs.deadlock.Logger;
import com.alravia.dbs.diagram.model.Diagram;
import com.alravia.dbs.layout.model.Column;
import com.alravia.dbs.layout.model.ForeignKey;
import com.alravia.dbs.project.ui.frame.Workspace;
import com.alravia.dbs.rdbms.DatabaseDialect;
import com.alravia.dbs.rdbms.connect.config.ConnectionSession;
import com.alravia.dbs.rdbms.connect.config.ResultSetWrapper;
import com.alravia.dbs.rdbms.connect.config.SqlQuery;

import java.sql.Blob;
import java.sql.Clob;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jdesktop.application.Task;

/**
 * Loads one page of a browsed table on a background thread: its columns, filtered by the store's
 * filters and, for a child table, by the key values of the parent's current row, in the store's
 * order. The task starts as soon as it is built.
 */
class LoadTask extends Task<Void, Void> {

    final BrowseTableModel model;
    private final boolean refresh;
    private final ConnectionSession connection;

    LoadTask(Workspace workspace, BrowseTableModel model, boolean refresh, ConnectionSession connection) {
        super(workspace);
        this.model = model;
        this.refresh = refresh;
        this.connection = connection;
        // The state changes first, so the change event of the reset below does not ask for this
        // load again. Rows of an earlier load are dropped; the new page replaces them.
        model.setState(LoadState.loading);
        model.reset();
        execute();
    }

    @Override
    protected Void doInBackground() throws Exception {
        SqlQuery query = buildQuery(model.store, connection.getDialect());
        ResultSetWrapper resultSet = connection.executeQuery(query);
        try {
            ResultSetMetaData metaData = resultSet.resultSet.getMetaData();
            String[] names = new String[metaData.getColumnCount()];
            int[] types = new int[names.length];
            for (int i = 0; i < names.length; i++) {
                names[i] = metaData.getColumnLabel(i + 1);
                types[i] = metaData.getColumnType(i + 1);
            }
            model.beginLoad(names, types);
            while (!isCancelled() && model.hasMoreRows() && resultSet.next()) {
                Object[] row = new Object[names.length];
                for (int i = 0; i < names.length; i++) {
                    row[i] = readValue(resultSet.getObject(i + 1));
                }
                model.addRecord(row);
            }
        } finally {
            resultSet.close();
        }
        return null;
    }

    /**
     * Large objects are read while the result set is open, since they are not valid after it
     * closes: character ones as text, binary ones as bytes.
     */
    private static Object readValue(Object value) throws Exception {
        if (value instanceof Clob) {
            Clob clob = (Clob) value;
            return clob.getSubString(1, (int) clob.length());
        }
        if (value instanceof Blob) {
            Blob blob = (Blob) value;
            return blob.getBytes(1, (int) blob.length());
        }
        return value;
    }

    /**
     * SELECT of the table's columns in their layout order, since the model maps result columns to
     * layout columns by index. Filter dates and parent key values are passed as parameters, in the
     * order of their markers.
     */
    static SqlQuery buildQuery(FilterStore store, DatabaseDialect dialect) {
        SqlQuery query = new SqlQuery();
        StringBuilder sql = new StringBuilder("SELECT ");
        List columns = store.table.getColumns();
        for (int i = 0; i < columns.size(); i++) {
            sql.append(i > 0 ? ", " : "").append(dialect.quote((Diagram) columns.get(i)));
        }
        sql.append(" FROM ").append(dialect.quote(store.table));

        List<String> conditions = new ArrayList<>();
        for (Map.Entry<Column, String> filter : store.getFilters().entrySet()) {
            conditions.add("( " + FilterTemplate.prepareSql(filter.getValue(), filter.getKey(), dialect) + " )");
            query.addValues(FilterTemplate.extractDates(filter.getValue(), filter.getKey()));
        }
        if (store.parent != null && store.foreignKey != null) {
            ForeignKey key = store.foreignKey;
            List keyConditions = new ArrayList();
            List keyValues = new ArrayList();
            boolean related = store.parent.model.hasRows();
            for (int i = 0; related && i < key.getColumnCount(); i++) {
                Column own = key.getColumn(i, store.inverse);
                Object value = store.parent.model.getValueForColumnInfo(key.getColumn(i, !store.inverse));
                // A null key value relates to no row.
                related = value != null;
                keyConditions.add(dialect.quote(own) + " = ?");
                keyValues.add(value);
            }
            if (related) {
                conditions.addAll(keyConditions);
                query.addValues(keyValues);
            } else {
                conditions.add("1 = 0");
            }
        }
        for (int i = 0; i < conditions.size(); i++) {
            sql.append(i == 0 ? " WHERE " : " AND ").append(conditions.get(i));
        }

        boolean first = true;
        for (Map.Entry<Column, Boolean> order : store.getOrders().entrySet()) {
            sql.append(first ? " ORDER BY " : ", ").append(dialect.quote(order.getKey())).append(order.getValue() ? " ASC" : " DESC");
            first = false;
        }
        query.setSql(sql.toString());
        return query;
    }

    /**
     * A refresh also reloads the child tables, whose rows follow this table's current row.
     */
    @Override
    protected void succeeded(Void result) {
        if (refresh) {
            model.setStateAndRefresh(LoadState.loaded, true);
        } else {
            model.setState(LoadState.loaded);
        }
    }

    @Override
    protected void failed(Throwable cause) {
        Logger.logErrorWithThrowable("Error loading " + model.store.table, cause);
        connection.reportError(cause);
        model.setState(LoadState.failed);
    }

    /**
     * Cancelled because a related table asked to load; this one is planned again.
     */
    @Override
    protected void cancelled() {
        model.setState(LoadState.plannedToLoad);
    }
}
