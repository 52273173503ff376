package com.alravia.dbs.schema;

import com.alravia.dbs.layout.model.DataType;

/**
 * Questions on JDBC type codes (java.sql.Types), answered by the data type model.
 */
public class DataTypeUtil {

    /**
     * Dates, times and timestamps.
     */
    public static boolean isDate(int typeCode) {
        return DataType.isSpecialCode(typeCode);
    }

    public static boolean isNumeric(int typeCode) {
        return DataType.isNumericCode(typeCode);
    }
}
