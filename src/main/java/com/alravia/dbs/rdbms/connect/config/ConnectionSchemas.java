package com.alravia.dbs.rdbms.connect.config;

import com.alravia.dbs.layout.model.Schema;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The schema names a connection's database offers, and which project schema each of them stands
 * for. A database schema not mapped otherwise stands for the project schema of the same name.
 */
public class ConnectionSchemas {

    private final DatabaseConnection connection;

    private final List schemaNames = new ArrayList();

    private final Map mapping = new HashMap();

    ConnectionSchemas(DatabaseConnection connection) {
        this.connection = connection;
    }

    /**
     * Keeps the names found on the database. Databases without schemas offer their catalogs
     * instead.
     */
    public void select(String[] schemas, String[] catalogs) {
        schemaNames.clear();
        if (schemas != null && schemas.length > 0) {
            schemaNames.addAll(Arrays.asList(schemas));
        } else if (catalogs != null) {
            schemaNames.addAll(Arrays.asList(catalogs));
        }
    }

    /**
     * The database schema names, in the order the database gave them.
     */
    public List<String> getSchemaNames() {
        return schemaNames;
    }

    /**
     * The schemas of the connection's project.
     */
    public List<Schema> getSchemas() {
        List<Schema> schemas = new ArrayList<>();
        for (Object schema : connection.project.schemes) {
            schemas.add((Schema) schema);
        }
        return schemas;
    }

    /**
     * Lets the database schema of the given name stand for the given project schema.
     */
    public void mapSchema(Schema schema, String schemaName) {
        mapping.values().removeIf(mapped -> mapped == schema);
        mapping.put(schemaName, schema);
    }

    /**
     * The database schema name mapped to the project schema, or null when it is not mapped.
     */
    public String getMappedName(Schema schema) {
        for (Object entry : mapping.entrySet()) {
            if (((Map.Entry) entry).getValue() == schema) {
                return (String) ((Map.Entry) entry).getKey();
            }
        }
        return null;
    }

    /**
     * The project schema the database schema stands for, or null when the project has none.
     */
    public Schema findSchema(String schemaName) {
        Schema mapped = (Schema) mapping.get(schemaName);
        if (mapped != null) {
            return mapped;
        }
        for (Schema schema : getSchemas()) {
            if (schema.getDisplayName().equalsIgnoreCase(schemaName)) {
                return schema;
            }
        }
        return null;
    }
}
