package com.alravia.dbs.diagram.model;

/**
 * A column shown in a diagram table; flags describe its role and display state.
 */
public interface Column extends ColumnProvider {
    /**
     * Lengths are plain ints, so this is the largest value a length can hold.
     */
    public static final int MAX_LENGTH = Integer.MAX_VALUE;

    // Flag bits tested with hasFlag()
    public static final short FLAG_INCOMING = 1;

    /**
     * Each flag is a distinct power of two, so several can be combined into one short with bitwise
     * OR.
     */
    public static final short FLAG_OUTGOING = 4;

    public static final short FLAG_PRIMARY = 8;

    public static final short FLAG_UNIQUE = 16;

    public static final short FLAG_NULLABLE = 64;

    public static final short FLAG_HIDDEN = 128;

    /**
     * Selects this column.
     */
    public void setSelected(boolean value);

    /**
     * Tests if this column is selected.
     */
    public boolean isSelected();

    /**
     * Returns the column name.
     */
    @Override
    public abstract String getDisplayName();

    /**
     * Returns the column's datatype.
     */
    public abstract String getDataType();

    public abstract boolean isNullable();

    /**
     * Returns the table that owns this column.
     */
    @Override
    public abstract Table getTable();

    /**
     * Returns a description of this column, if any.
     */
    @Override
    public String getDescription();

    /**
     * Test if this column has certain flags.
     */
    public boolean hasFlag(short flag);

    public boolean isPrimaryKey();

    public boolean isForeignKey();

    public boolean isIndexed();

    public boolean isHidden();

    /**
     * Returns this column's position.
     */
    public int getPosition();

    public abstract int getLength();
}
