package com.alravia.dbs.forms.model.data;

import com.alravia.dbs.forms.model.actors.DataActor;
import com.alravia.dbs.rdbms.connect.model.envoy.Envoy;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The variables of a form while it plays: the page's inputs and the columns of the current
 * record of each data source, in the order they were put. Names match ignoring case, as the
 * databases give column names in their own case. Texts and queries refer to a variable as
 * ${name}; in a query it becomes a parameter.
 */
public class Record extends LinkedHashMap<String, Object> {

    private static final Pattern VARIABLE = Pattern.compile("\\$\\{([^}]+)}");
    /** A query with its ${..} replaced by '?', and the names of the parameters, by query text. */
    private static final Map<String, Object[]> PARSED_QUERIES = new ConcurrentHashMap<>();

    public static void clearCaches() {
        PARSED_QUERIES.clear();
    }

    public Object get(String key) {
        if (key == null) return null;
        if (containsKey(key)) return super.get(key);
        for (Map.Entry<String, Object> entry : entrySet()) {
            if (entry.getKey().equalsIgnoreCase(key)) return entry.getValue();
        }
        return null;
    }

    public String getString(String key) {
        Object value = get(key);
        return value == null ? null : String.valueOf(value);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        Object value = get(key);
        if (value instanceof Boolean) return (Boolean) value;
        if (value instanceof Number) return ((Number) value).intValue() != 0;
        return value == null ? defaultValue : Boolean.parseBoolean(value.toString().trim());
    }

    public Date getDate(String key) {
        Object value = get(key);
        return value instanceof Date ? (Date) value : null;
    }

    public void putAll(Record record) {
        super.putAll(record);
    }

    /**
     * The text with each ${name} replaced by the variable's value; an unknown or null variable
     * gives an empty text.
     */
    public String evaluateTemplate(String template) {
        if (template == null) return null;
        Matcher matcher = VARIABLE.matcher(template);
        StringBuilder sb = new StringBuilder();
        while (matcher.find()) {
            Object value = get(matcher.group(1).trim());
            matcher.appendReplacement(sb, Matcher.quoteReplacement(value == null ? "" : String.valueOf(value)));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    /**
     * The expression evaluated to true or false; an empty one, or one that gives neither, gives
     * the default.
     */
    public boolean evaluateVariablesAndGroovyToBoolean(String expression, boolean defaultValue) {
        if (expression == null || expression.trim().isEmpty()) return defaultValue;
        String value = evaluateTemplate(expression).trim();
        if ("true".equalsIgnoreCase(value)) return true;
        if ("false".equalsIgnoreCase(value)) return false;
        return defaultValue;
    }

    public String getDebuggerText(boolean html) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : entrySet()) {
            sb.append(entry.getKey()).append(" = ").append(entry.getValue()).append(html ? "<br>" : "\n");
        }
        return sb.toString();
    }

    /**
     * Runs the actor's data source with this record's variables and hands each of its records
     * (its columns only, in their order) to the consumer. An actor without data source gives none.
     */
    public void evaluateDataSource(DataActor actor, Envoy envoy, DataConsumer consumer) {
        FormScript dataSource = actor.getScript(FormScriptType.DataSource);
        if (dataSource != null) {
            for (Record record : query(dataSource.getText(), envoy)) {
                consumer.consumeRecord(record);
            }
        }
        consumer.consumerDone();
    }

    /**
     * The records the query gives, with this record's variables as its parameters. A failing query
     * throws an error that names the query.
     */
    public List<Record> query(String sql, Envoy envoy) {
        Object[] parsed = PARSED_QUERIES.computeIfAbsent(sql, Record::parse);
        List<Record> records = new ArrayList<>();
        try {
            Connection connection = envoy.getNativeConnection();
            try (PreparedStatement statement = connection.prepareStatement((String) parsed[0])) {
                String[] names = (String[]) parsed[1];
                for (int i = 0; i < names.length; i++) {
                    statement.setObject(i + 1, get(names[i]));
                }
                if (statement.execute()) {
                    try (ResultSet rs = statement.getResultSet()) {
                        ResultSetMetaData meta = rs.getMetaData();
                        while (rs.next()) {
                            Record record = new Record();
                            for (int c = 1; c <= meta.getColumnCount(); c++) {
                                record.put(meta.getColumnLabel(c), rs.getObject(c));
                            }
                            records.add(record);
                        }
                    }
                }
            }
        } catch (SQLException e) {
            throw new IllegalStateException("Error in query '" + sql + "': " + e.getMessage(), e);
        }
        return records;
    }

    private static Object[] parse(String sql) {
        Matcher matcher = VARIABLE.matcher(sql);
        List<String> names = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        while (matcher.find()) {
            names.add(matcher.group(1).trim());
            matcher.appendReplacement(sb, "?");
        }
        matcher.appendTail(sb);
        return new Object[]{sb.toString(), names.toArray(new String[0])};
    }
}
