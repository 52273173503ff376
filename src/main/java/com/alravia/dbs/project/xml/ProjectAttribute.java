/*
 * Lists lowercase identifiers, some with underscores such as fk_column and to_table. Enum.valueOf
 * and name() use the declared spelling exactly, so renaming a constant changes the text it matches
 * or yields.
 */
package com.alravia.dbs.project.xml;

public enum ProjectAttribute {
    no, project, schema, table, storage, column, name, comment, type, jt, length, mandatory, unsigned, autoincrement, defo, enumeration,
    check, check_name, xml, version, encoding, id, column_extra, type_extra, decimal, index, unique, constraint, fk, fk_column, to_schema, to_table, file,
    delete_action, update_action, pk, start, sequence, procedure, trigger, function, connector, driver_class, driver_jar, url, host, port, user, instance, layout, entity, x, y, group, browser,
    browse_table, width, height, record_view, filter, on, database, script, string, view, view_script, orderby, asc, read_only, color, passwd, virtual, joined_routing,
    schemaname, catalogname, query, callout, pointer, db_param, show_schema_name, show_column_type, show_relation_name, show_relation_columns, schema_mapping, confirmed, hint,
    form, actor, cells, template, css, glyph, columns, rows, header, footer, variable, value, label, item, data_type
}
