/*
 * Formats values as quoted literals for query text and pulls the values of a nested column out of
 * a document. collectValues drops the first path segment from the column's dotted path, then
 * collectMatches walks maps, arrays and lists recursively, building a dotted path from map keys
 * and collecting every value whose path equals the target.
 */
package com.alravia.dbs.browse.query;

import com.alravia.dbs.schema.Column;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class JsonUtil {

    public static String formatValue(Object value) {
        if (value == null) return "null";
        if ( value instanceof Number) return value.toString();
        // ObjectId is detected by class name, so this file needs no bson import.
        if ( "org.bson.types.ObjectId".equals(value.getClass().getName())){
            return "ObjectId(\""+value+"\")";
        }
        // Backslashes are escaped before quotes so the added escapes are not doubled: it's becomes
        // 'it\'s'.
        return "'"+value.toString().replace("\\", "\\\\").replace("'", "\\'")+"'";
    }

    public static List collectValues(Object value, Column column) {
        List result = new ArrayList();
        // A top-level column maps to the whole value, returned as a one-element list.
        if (column.getParentColumn() == null) {
            result.add(value);
            return result;
        }
        String nameWithPath = column.getNameWithPath();
        int idx = nameWithPath.indexOf('.');
        // For "address.city.zip" the search path becomes "city.zip", relative to the value passed
        // in.
        if ( idx > -1) nameWithPath = nameWithPath.substring(idx + 1);
        collectMatches(value, nameWithPath, "", result);
        return result;

    }

    private static void collectMatches(Object value, String columnNameWithPath, String path, List result) {
        // A match is recorded before descending, so a matched map or list is added whole and is
        // still walked.
        if ( columnNameWithPath.equals(path)) result.add(value);
        if (value instanceof Map) {
            Map subMap = (Map) value;
            Set keys = subMap.keySet();
            for (Object key : keys) {
                collectMatches(subMap.get(key), columnNameWithPath, (path.length() > 0 ? path + "." : "") + key, result);
            }
        } else if (value instanceof Object[]) {
            // Array and list elements keep the parent's path, so {city:[{zip:1},{zip:2}]} yields
            // both 1 and 2 for "city.zip".
            for (Object object : (Object[]) value) {
                collectMatches(object, columnNameWithPath, path, result);
            }
        } else if (value instanceof List) {
            for (Object object : (List) value) {
                collectMatches(object, columnNameWithPath, path, result);
            }
        }
    }
}
