/*
 * Referential actions of a foreign key, with conversion from JDBC rule codes and a compatibility
 * test that treats NO_ACTION and RESTRICT as interchangeable.
 */
package com.alravia.dbs.layout.model;

public enum ForeignKeyAction
{
    NO_ACTION,
    CASCADE,
    SET_NULL,
    SET_DEFAULT,
    RESTRICT;

    // codes as in java.sql.DatabaseMetaData.importedKey*
    public static ForeignKeyAction fromCode(short value)
    {
        switch (value)
        {
            case 0:
                return CASCADE;
            case 1:
                return RESTRICT;
            case 2:
                return SET_NULL;
            case 4:
                return SET_DEFAULT;
            // Any other code, including 3 for no action, maps to NO_ACTION.
            default:
                return NO_ACTION;
        }
    }

    public boolean isCascade()
    {
        switch (this)
        {
            case CASCADE:
                 return true;

            default:
                 return false;
        }
    }

    public boolean isCompatibleWith(ForeignKeyAction otherAction)
    {
        // Example: RESTRICT.isCompatibleWith(NO_ACTION) and its reverse are both true; CASCADE
        // matches only CASCADE.
        return this == otherAction ||
                this == NO_ACTION &&
                otherAction == RESTRICT ||
                this == RESTRICT &&
                otherAction == NO_ACTION;
    }
}
