/*
 * Names the token kinds, with separate unclosed variants for strings and identifiers.
 */
package com.alravia.dbs.diagram.util.sql;

public enum TokenType {
    number,
    operator,
    separator,
    lineComment,
    keyworkOrder,
    where,
    join,
    dataSource,
    comment,
    order,
    string,
    unclosedString,
    identifier,
    unclosedIdentifier;
}
