/*
 * Pairs each JDBC type constant from java.sql.Types with a DataSizeKind that says which size a
 * column of that type declares: NONE, LENGTH, PRECISION or DECIMAL. The code and the kind are
 * fixed for each constant when the enum is built, and getters read them.
 */
package com.alravia.dbs.layout.model;

/**
 * JDBC type codes, each with the kind of size parameter the type takes.
 */
public enum JavaSqlType {

    ARRAY(java.sql.Types.ARRAY, DataSizeKind.NONE),
    BIGINT(java.sql.Types.BIGINT, DataSizeKind.PRECISION),
    BINARY(java.sql.Types.BINARY, DataSizeKind.LENGTH),
    BIT(java.sql.Types.BIT, DataSizeKind.NONE),
    BLOB(java.sql.Types.BLOB, DataSizeKind.NONE),
    BOOLEAN(java.sql.Types.BOOLEAN, DataSizeKind.NONE),
    CHAR(java.sql.Types.CHAR, DataSizeKind.LENGTH),
    CLOB(java.sql.Types.CLOB, DataSizeKind.NONE),
    DATALINK(java.sql.Types.DATALINK, DataSizeKind.NONE),
    DATE(java.sql.Types.DATE, DataSizeKind.NONE),
    /**
     * DECIMAL, DOUBLE, FLOAT, NUMERIC and REAL are the constants given the DECIMAL kind.
     */
    DECIMAL(java.sql.Types.DECIMAL, DataSizeKind.DECIMAL),
    DISTINCT(java.sql.Types.DISTINCT, DataSizeKind.NONE),
    DOUBLE(java.sql.Types.DOUBLE, DataSizeKind.DECIMAL),
    FLOAT(java.sql.Types.FLOAT, DataSizeKind.DECIMAL),
    INTEGER(java.sql.Types.INTEGER, DataSizeKind.PRECISION),
    JAVA_OBJECT(java.sql.Types.JAVA_OBJECT, DataSizeKind.NONE),
    LONGVARBINARY(java.sql.Types.LONGVARBINARY, DataSizeKind.LENGTH),
    LONGVARCHAR(java.sql.Types.LONGVARCHAR, DataSizeKind.LENGTH),
    NULL(java.sql.Types.NULL, DataSizeKind.NONE),
    NUMERIC(java.sql.Types.NUMERIC, DataSizeKind.DECIMAL),
    OTHER(java.sql.Types.OTHER, DataSizeKind.NONE),
    REAL(java.sql.Types.REAL, DataSizeKind.DECIMAL),
    REF(java.sql.Types.REF, DataSizeKind.NONE),
    SMALLINT(java.sql.Types.SMALLINT, DataSizeKind.PRECISION),
    STRUCT(java.sql.Types.STRUCT, DataSizeKind.NONE),
    TIME(java.sql.Types.TIME, DataSizeKind.NONE),
    /**
     * Size kinds differ within a family: TIMESTAMP takes PRECISION while DATE and TIME take NONE.
     */
    TIMESTAMP(java.sql.Types.TIMESTAMP, DataSizeKind.PRECISION),
    TINYINT(java.sql.Types.TINYINT, DataSizeKind.NONE),
    VARBINARY(java.sql.Types.VARBINARY, DataSizeKind.LENGTH),
    VARCHAR(java.sql.Types.VARCHAR, DataSizeKind.LENGTH);

    private int code;
    private DataSizeKind precisionKind;

    JavaSqlType(int typeCode, DataSizeKind kind) {
        this.code = typeCode;
        this.precisionKind = kind;
    }

    public int getCode() {
        return code;
    }

    /**
     * Returns the same field as getCode.
     */
    public int getTypeCode() {
        return code;
    }

    /**
     * Returns the size kind given to this constant, which can be LENGTH or NONE as well as a
     * precision kind.
     */
    public DataSizeKind getPrecisionKind() {
        return precisionKind;
    }
}
