/*
 * Describes one database type for a dialect: its JDBC code, display name, size kind and optional
 * default length and precision. Static helpers classify raw JDBC codes as numeric or date-like and
 * list the codes a type may convert to. The instance predicates apply these helpers to the stored
 * typeCode, so changing it with setTypeCode changes every classification. Formatting a column is
 * handed to the dialect given at construction.
 */
package com.alravia.dbs.layout.model;

import com.alravia.dbs.rdbms.DatabaseDialect;

import java.sql.Types;

/**
 * Database type known to a dialect: JDBC type code, display name, size kind and optional default
 * sizes.
 */
public class DataType {

    private int typeCode;
    private String name;
    private DataSizeKind kind;
    /**
     * Public and fixed at construction; format(Column) always delegates to this dialect.
     */
    public final DatabaseDialect formatter;
    /**
     * -1 marks no default; hasDefaultLength and hasDefaultPrecision test for it.
     */
    private int defaultLength = -1;
    private int defaultPrecision = -1;

    /**
     * The default length and precision stay at -1 (no default) until their setters are called.
     */
    public DataType(DatabaseDialect formatter, int typeCode, String name, DataSizeKind kind) {
        this.formatter = formatter;
        this.typeCode = typeCode;
        this.name = name;
        this.kind = kind;
    }

    
    public DataSizeKind getKind() {
        return kind;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTypeCode(int typeCode) {
        this.typeCode = typeCode;
    }

    public int getTypeCode() {
        return typeCode;
    }

    /**
     * Passing -1 clears the default again, since hasDefaultLength compares against -1.
     */
    public void setDefaultLength(int defaultLength) {
        this.defaultLength = defaultLength;
    }

    public int getDefaultLength() {
        return defaultLength;
    }

    /**
     * Setting -1 makes hasDefaultPrecision return false again.
     */
    public void setDefaultPrecision(int defaultPrecision) {
        this.defaultPrecision = defaultPrecision;
    }

    public boolean hasDefaultLength() {
        return defaultLength!=-1;
    }

    
    /**
     * Only these three codes count, so other date or time codes from java.sql.Types fall to false.
     */
    public static boolean isSpecialCode(int typeCode) {
        switch (typeCode) {
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
                return true;
        }
        return false;
    }

    
    public int getDefaultPrecision() {
        return defaultPrecision;
    }

    /**
     * BOOLEAN is not in this list even though BIT is, while getCompatibleCodes treats BIT and
     * BOOLEAN the same.
     */
    public static boolean isNumericCode(int typeCode) {
        switch (typeCode) {
            case Types.BIT:
            case Types.TINYINT:
            case Types.BIGINT:
            case Types.NUMERIC:
            case Types.DECIMAL:
            case Types.INTEGER:
            case Types.SMALLINT:
            case Types.FLOAT:
            case Types.REAL:
            case Types.DOUBLE:
                return true;
        }
        return false;
    }

    public boolean hasDefaultPrecision() {
        return defaultPrecision!=-1;
    }

    
    /**
     * Returns the JDBC type codes a value of this type can move to; types with no such codes get
     * an empty array, including unknown codes.
     */
    public static int[] getCompatibleCodes(int type) {
        // Each call builds a new array, so callers can change it without affecting later results.
        // The mapping is not symmetric: TIMESTAMP lists TIME and DATE, DATE lists only TIMESTAMP,
        // and TIME lists only DATE.
        switch (type) {
            case Types.BIT:
            case Types.BOOLEAN:
                return new int[]{Types.TINYINT, Types.INTEGER, Types.NUMERIC};
            case Types.TINYINT:
                return new int[]{Types.INTEGER, Types.NUMERIC};
            case Types.SMALLINT:
                return new int[]{Types.INTEGER, Types.NUMERIC};
            // Unlike SMALLINT and BIGINT, INTEGER includes its own code.
            case Types.INTEGER:
                return new int[]{Types.INTEGER, Types.NUMERIC};
            case Types.BIGINT:
                return new int[]{Types.INTEGER, Types.NUMERIC};
            case Types.FLOAT:
                return new int[]{Types.DECIMAL, Types.NUMERIC};
            case Types.REAL:
                return new int[]{Types.DECIMAL, Types.NUMERIC};
            case Types.DOUBLE:
                return new int[]{Types.DECIMAL, Types.NUMERIC};
            case Types.NUMERIC:
                // NUMERIC lists DECIMAL and INTEGER, not itself; DECIMAL lists itself.
                return new int[]{Types.DECIMAL, Types.INTEGER};
            case Types.DECIMAL:
                return new int[]{Types.DECIMAL, Types.NUMERIC};
            case Types.CHAR:
                return new int[]{};
            case Types.VARCHAR:
                return new int[]{};
            case Types.LONGVARCHAR:
                return new int[]{};
            case Types.DATE:
                return new int[]{Types.TIMESTAMP};
            case Types.TIME:
                return new int[]{Types.DATE};
            case Types.TIMESTAMP:
                return new int[]{Types.TIME, Types.DATE};
            case Types.BINARY:
                return new int[]{};
            case Types.VARBINARY:
                return new int[]{};
            case Types.LONGVARBINARY:
                return new int[]{};
            case Types.NULL:
                return new int[]{};
            case Types.OTHER:
                return new int[]{};
            case Types.BLOB:
                return new int[]{};
            case Types.CLOB:
                return new int[]{};
            case Types.DISTINCT:
                return new int[]{};
            case Types.STRUCT:
                return new int[]{};
            case Types.ARRAY:
                return new int[]{};
            case Types.REF:
                return new int[]{};
            case Types.DATALINK:
                return new int[]{};
            case Types.JAVA_OBJECT:
                return new int[]{};
        }
        // Codes with no case here, such as Types.NCHAR, reach this line and get the same empty
        // array as the listed character and binary codes.
        return new int[]{};
    }

    /**
     * Dates, times and timestamps are the special codes.
     */
    public boolean isDate() {
        return isSpecialCode(typeCode);
    }

    /**
     * VARBINARY, LONGVARBINARY and LONGVARCHAR are not counted here.
     */
    public boolean isLargeObject() {
        switch (typeCode) {
            case Types.BINARY:
            case Types.BLOB:
            case Types.CLOB:
                return true;
        }
        return false;
    }

    public boolean isNumeric() {
        return isNumericCode(typeCode);
    }


    /**
     * Decided by name only, ignoring case, not by the type code.
     */
    public boolean isSerial() {
        return "SERIAL".equalsIgnoreCase(name);
    }

    /**
     * Only these three codes count as character types; the national character codes return false.
     */
    public boolean isCharacter() {
        switch (typeCode) {
            case Types.LONGVARCHAR:
            case Types.CHAR:
            case Types.VARCHAR: {
                return true;
            }
            default: {
                return false;
            }
        }
    }

    @Override
    public String toString() {
        // Returns the constructor name or the last value given to setName, so it can be null if
        // null was passed.
        return name;
    }

    /**
     * The column is passed to the dialect unchanged; the result depends entirely on that dialect.
     */
    public String format(Column column) {
        return formatter.format(column);
    }

    /**
     * Compares type codes only, so two types with different names or kinds but both VARCHAR are
     * treated as the same. A null argument gives false.
     */
    public boolean isSameCode(DataType dataType) {
        return dataType!=null && typeCode==dataType.typeCode;
    }

    public void setKind(DataSizeKind kind) {
        this.kind = kind;
    }
}
