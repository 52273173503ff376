/*
 * Names the placeholders used in DDL templates. Each constant prints as its name in braces, so
 * new_name prints as "{new_name}". Concatenating a constant into a string therefore writes its
 * marker straight into the template.
 */
package com.alravia.dbs.rdbms.sync.ddl;

public enum SqlKey {
    name,
    comment,
    new_table,
    new_name,
    body,
    schema,
    table,
    column,
    suffix,
    defo,
    mandatory,
    identity,
    identity_or_mandatory,
    unsigned,
    type,
    defo_diff,
    auto_increment_diff,
    unsigned_diff,
    type_diff,
    columns,
    target_table,
    target_columns,
    delete_action,
    update_action,
    text,
    start_with;


    @Override
    public String toString() {
        return "{" + super.toString() + "}";
    }

    // Regex form of the marker, with escaped braces
    public String toBracedPattern() {
        return "\\{" + super.toString() + "\\}";
    }


}
