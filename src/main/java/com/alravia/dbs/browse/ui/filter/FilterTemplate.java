/*
 * Catalogue of filter templates grouped by value type. Each template is an SQL-like pattern in
 * which :c marks the column, :s a text value and :n a number. Editors list the templates for a
 * type and build expressions with buildSql, and they recognise stored expressions with matches and
 * extractValues, which both turn the pattern into a regular expression. Dates travel as
 * date(millis) inside expressions. formatDates makes them readable for display, prepareSql swaps
 * them for ? placeholders after the column token becomes the dialect-quoted name, and extractDates
 * yields the matching DateLiteral values in the same order.
 */
package com.alravia.dbs.browse.ui.filter;

import com.alravia.dbs.layout.model.Column;
import com.alravia.dbs.rdbms.DatabaseDialect;
import com.alravia.dbs.rdbms.connect.config.DateLiteral;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FilterTemplate {

    static public String columnToken = ":c";
    static public String columnPattern = "(.*)";
    static public String stringToken = ":s";
    static public String stringPattern = "(.*)";
    static public String numberToken = ":n";
    /**
     * The lookahead stops a number from starting with "=". Without it, the "larger" pattern
     * ">(.*)" would also accept ">=5", which belongs to "larger equal".
     */
    static public String numberPattern = "((?!=).*)";
    /**
     * Captures the digit run inside date(...), which is the epoch-millisecond value.
     */
    static public String datePattern = "date\\((\\d*)\\)";

    public final String label;
    public final String sqlPattern;
    public final String sample;
    private final Class valueClass;
    public final int paramCount;

    public FilterTemplate(Class valueClass_, String label_, String sqlPattern_) {
        this(valueClass_, label_, sqlPattern_, null);
    }

    public FilterTemplate(Class valueClass_, String label_, String sqlPattern_, String sample_) {
        label = label_;
        sqlPattern = sqlPattern_;
        valueClass = valueClass_;
        // Count the value placeholders
        String tmp = sqlPattern_.replaceAll(numberToken, stringToken);
        Pattern pattern = Pattern.compile(stringToken);
        Matcher matcher = pattern.matcher(tmp);
        int count = 0;
        while (matcher.find()) {
            count++;
        }
        paramCount = count;
        sample = sample_;
    }

    public boolean matches(String dbExpression) {
        // A null or empty expression is reported as matching every template.
        if (dbExpression == null || dbExpression.length() <= 0) {
            return true;
        }
        // For example, ":c=':s'" becomes "='(.*)'", anchored and case-insensitive, which matches a
        // stored ":c='red'" once its :c is stripped. The backslashes in patterns such as
        // "date\(:n\)" stay in place here, so the parentheses match literally.
        String pattern_ = sqlPattern.replaceAll(columnToken, "").replaceAll(stringToken, stringPattern).replaceAll(numberToken, numberPattern);
        java.util.regex.Matcher matcher = Pattern.compile("^" + pattern_ + "$", Pattern.CASE_INSENSITIVE).matcher(dbExpression.replaceAll(columnToken, ""));
        return matcher.matches();
    }

    public String buildSql(String... values) {
        // With no placeholders, the pattern is itself the expression, for example ":c is null".
        if (paramCount == 0) {
            return sqlPattern;
        }
        String sql = sqlPattern.replaceAll(numberToken, stringToken);
        // Backslashes are needed only when the pattern is used as a regex, so they are removed
        // before values go in. "date\(:s\)" becomes "date(:s)".
        sql = sql.replaceAll("\\\\", ""); // Drop the regex escapes of the pattern
        for (int i = 0; i < values.length && i < paramCount; i++) {
            Pattern pattern_ = Pattern.compile(stringToken);
            Matcher matcher_ = pattern_.matcher(sql);
            // Inside quotes, single quotes are doubled, so O'Neil becomes O''Neil.
            // quoteReplacement keeps $ and \ in values literal. Each pass fills the leftmost
            // remaining :s, and values beyond paramCount are ignored.
            String value_ = sqlPattern.contains("'" + stringToken + "'") ? values[i].replace("'", "''") : values[i];
            sql = matcher_.replaceFirst(Matcher.quoteReplacement(value_));
        }
        return sql;
    }

    public java.util.List extractValues(String dbExpression) {
        java.util.List res = new java.util.ArrayList();
        if (dbExpression == null || dbExpression.length() <= 0) {
            return res;
        }
        String sql = dbExpression.replaceAll(columnToken, "");
        String pattern_ = sqlPattern.replaceAll(columnToken, "");
        // :n is matched as free text here, so group i+1 is the i-th placeholder. For example, ":c
        // between date(5) and date(9)" against the Date "between" pattern yields "5" and "9". If
        // nothing matches, the list stays empty.
        pattern_ = pattern_.replaceAll(numberToken, stringToken);
        pattern_ = pattern_.replaceAll(stringToken, stringPattern);
        Matcher matcher_ = Pattern.compile("^" + pattern_ + "$", Pattern.CASE_INSENSITIVE).matcher(sql);
        if (matcher_.find()) {
            for (int i = 0; i < paramCount; i++) {
                String value_ = matcher_.group(i + 1).trim();
                res.add(sqlPattern.contains("'" + stringToken + "'") ? value_.replace("''", "'") : value_);
            }
        }
        return res;
    }

    /**
     * Classes are compared by identity, so only templates declared with exactly aClass are
     * returned, in declaration order.
     */
    static public List forType(Class aClass) {
        List templates_ = new ArrayList();
        for (int i = 0; i < templates.length; i++) {
            FilterTemplate filterTemplate = templates[i];
            if (filterTemplate.valueClass == aClass) {
                templates_.add(filterTemplate);
            }
        }
        return templates_;
    }

    @Override
    public String toString() {
        return label;
    }

    /**
     * Each date(millis) is replaced one at a time by the yyyy-mm-dd text of java.sql.Date in the
     * default time zone, until none remain. In UTC, ":c>=date(0)" displays as ">=1970-01-01".
     */
    static public String formatDates(String dbExpression) {
        if (dbExpression != null) {
            dbExpression = dbExpression.replaceAll(columnToken, ""); // Erase the :c column token
            boolean isFinished = false;
            while (!isFinished) {
                isFinished = true;
                java.util.regex.Matcher matcher = Pattern.compile(datePattern).matcher(dbExpression);
                if (matcher.find()) {
                    java.sql.Date date = new java.sql.Date(Long.parseLong(matcher.group(1)));
                    dbExpression = matcher.replaceFirst(date.toString());
                    isFinished = false;
                }
            }
        }
        return dbExpression;
    }

    public static String prepareSql(String sqlWherePart, Column column, DatabaseDialect dialect) {
        if (sqlWherePart != null) {
            // Each date(millis) literal becomes a ? placeholder. The values to bind come from
            // extractDates on the same expression, in left-to-right order.
            sqlWherePart = sqlWherePart.replaceAll(columnToken, dialect.quote(column));
            Pattern pattern = Pattern.compile(datePattern);
            Matcher matcher = pattern.matcher(sqlWherePart);
            while (matcher.find()) {
                sqlWherePart = matcher.replaceAll("?");
            }
        }
        return sqlWherePart;
    }

    /**
     * One DateLiteral per date(millis), in order of appearance, each tagged with the column's SQL
     * type code.
     */
    public static List extractDates(String dbExpression, Column column) {
        List dateLiterals = new ArrayList();
        if (dbExpression != null) {
            java.util.regex.Matcher matcher = Pattern.compile(datePattern).matcher(dbExpression);
            while (matcher.find()) {
                java.sql.Date date = new java.sql.Date(Long.parseLong(matcher.group(1)));
                dateLiterals.add(new DateLiteral(date, column.getType().getTypeCode()));
            }
        }
        return dateLiterals;
    }

    /**
     * Order matters: forType keeps it, and DateFilterEditor preselects the first Date entry and
     * takes the first template that matches. A bare ":s" custom pattern matches any expression, so
     * it is listed last for its type.
     */
    static public FilterTemplate[] templates = {

            new FilterTemplate(String.class, "like", ":c like ':s'", "Sample: %red% "),
            new FilterTemplate(String.class, "equals", ":c=':s'", "Some text"),
            new FilterTemplate(String.class, "is empty", ":c is null"),
            new FilterTemplate(String.class, "is not empty", ":c is not null"),
            new FilterTemplate(String.class, "custom", ":s", "Sample: trim( MyColumnName ) = 'Some' "),

            new FilterTemplate(Number.class, "equals", ":c=:n", "Some number"),
            new FilterTemplate(Number.class, "between", ":c between :n and :n", "Some number"),
            new FilterTemplate(Number.class, "different", ":c!=:n", "Some number"),
            new FilterTemplate(Number.class, "larger", ":c>:n", "Some number"),
            new FilterTemplate(Number.class, "larger equal", ":c>=:n", "Some number"),
            new FilterTemplate(Number.class, "smaller", ":c<:n", "Some number"),
            new FilterTemplate(Number.class, "smaller equal", ":c<=:n", "Some number"),
            new FilterTemplate(Number.class, "is empty", ":c is null"),
            new FilterTemplate(Number.class, "is not empty", ":c is not null"),
            new FilterTemplate(Number.class, "in (_,_...)", ":c in \\(:s\\)", "Comma separated numbers"),
            new FilterTemplate(Number.class, "custom", ":s", "Sample : abs( MyColumnName ) > 12"),

            new FilterTemplate(Date.class, "after", ":c>=date\\(:n\\)"),
            new FilterTemplate(Date.class, "before", ":c<=date\\(:n\\)"),
            new FilterTemplate(Date.class, "between", ":c between date\\(:n\\) and date\\(:n\\)"),
            new FilterTemplate(Date.class, "is empty", ":c is null"),
            new FilterTemplate(Date.class, "is not empty", ":c is not null")


    };


}
