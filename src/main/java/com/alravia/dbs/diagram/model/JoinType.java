/*
 * The five join and existence-test kinds, as plain constants with no data.
 */
package com.alravia.dbs.diagram.model;

public enum JoinType {
    join, leftJoin, rightJoin, exists, notExists
}
