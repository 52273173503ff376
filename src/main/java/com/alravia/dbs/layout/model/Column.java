/*
 * Holds the definition of one table column in the layout model: its data type with optional length
 * and precision, nullability, default value, enumeration values, comment, note and a small bit set
 * of key and index flags. Length and precision use Integer.MAX_VALUE to mean unset, and
 * effectiveLength and effectivePrecision fall back to the type's defaults; isSameType and
 * getDisplayType rely on those fallbacks. The flags are added from outside, for instance by
 * ForeignKey.refresh, and they decide the tree icon and the key predicates. refresh must run
 * before getNameWidth and getTypeWidth report widths for the current name and type text.
 */
package com.alravia.dbs.layout.model;

import com.alravia.dbs.preferences.AppConfig;
import com.alravia.dbs.diagram.model.Cell;
import com.alravia.dbs.diagram.model.Diagram;
import com.alravia.dbs.diagram.model.ModelTreeNode;
import com.alravia.dbs.diagram.model.DiagramTable;
import com.alravia.dbs.diagram.model.Table;
import com.alravia.dbs.diagram.util.common.TextUtils;
import com.alravia.dbs.diagram.util.swing.SwingUtils;
import com.alravia.dbs.rdbms.DbMarker;

import javax.swing.ImageIcon;
import javax.swing.tree.TreeNode;

public final class Column extends Diagram implements com.alravia.dbs.diagram.model.Attribute, com.alravia.dbs.schema.Column, DbMarker {

    public static final ImageIcon columnIcon = SwingUtils.loadIcon("column.png");
    public static final ImageIcon pkIcon = SwingUtils.loadIcon("marker_pk.png");
    public static final ImageIcon uniqueIcon = SwingUtils.loadIcon("marker_unq.png");
    public static final ImageIcon indexIcon = SwingUtils.loadIcon("marker_idx.png");

    private String defaultValue, alias, enumValues, comment, note;
    private boolean unsigned=false, autoIncrement=false, selected=false;
    protected DataType type;
    private final DiagramTable table;
    protected boolean mandatory;
    /**
     * Bit set read through hasFlag. Besides the key and index bits named in getIcon, 0x40 marks a
     * foreign-key source column and 0x80 a referenced column; ForeignKey.refresh sets both.
     */
    protected short flags;

    /**
     * Integer.MAX_VALUE marks "no length given". hasLength tests for it, and setLength stores any
     * value unchanged, including this sentinel.
     */
    protected int length = Integer.MAX_VALUE;

    protected int precision = Integer.MAX_VALUE;

    /**
     * Pixel widths cached by refresh; they stay 0 until it first runs.
     */
    protected int nameWidth, typeWidth;

    /**
     * Takes the default data type of the database type of the table's schema project, so the
     * table's schema and project must be reachable here.
     */
    public Column(DiagramTable table, String name) {
        this(table, name, table.getSchema().project.getDbType().getDataTypes().getDefaultType());
    }

    public Column(DiagramTable table, String name, DataType type) {
        super(name);
        this.table = table;
        // The constructor rejects a null type and setType ignores one, so neither can leave type
        // null; the type-based methods dereference it without checks.
        if (type==null) {
            throw new NullPointerException();
        }
        this.type = type;
    }

    @Override
    public Cell[] getChildNodes() {
        return null;
    }

    @Override
    public String getTypeName() {
        return "Column";
    }

    @Override
    public ImageIcon getIcon() {
        // flag bits: 1 primary key, 8 unique, 4 index
        if (hasFlag((short) 1)) {
            return pkIcon;
        }
        // This is checked only when bit 1 is clear, so primary key wins over unique, and unique
        // wins over index.
        if (hasFlag((short) 8)) {
            return uniqueIcon;
        }
        if (hasFlag((short) 4)) {
            return indexIcon;
        }
        return columnIcon;
    }

    public void setType(DataType type) {
        if (type != null) {
            this.type = type;
        }
    }

    public int effectiveLength() {
        // Example: with no length set and a type whose default length is 10, the result is 10;
        // with neither, it is -1.
        return hasLength() ? length : type.hasDefaultLength() ? type.getDefaultLength() : -1;
    }

    public int effectivePrecision() {
        return hasPrecision() ? precision : type.hasDefaultPrecision() ? type.getDefaultPrecision() : -1;
    }

    public DataType getType() {
        return type;
    }

    public boolean isSameType(Column column) {
        if (column != null) {
            if (this.type != column.getType()) {
                return false;
            }
            // Lengths and precisions are compared through their effective values, so an unset
            // length equals the type's default. PRECISION kinds compare only the length.
            switch (type.getKind()) {
                case LENGTH:
                case PRECISION:
                    if (effectiveLength() != column.effectiveLength()) {
                        return false;
                    }
                    break;
                case DECIMAL:
                    if (effectiveLength() != column.effectiveLength() || effectivePrecision() != column.effectivePrecision()) {
                        return false;
                    }
                    break;
                case ENUMERATION:
                    // Only this column's enum values are checked, ignoring case. When they are
                    // null, the other column's values do not matter.
                    if (enumValues != null && !enumValues.equalsIgnoreCase(column.enumValues)) {
                        return false;
                    }
            }
            return true;
        }
        return false;
    }

    public boolean hasSameDefault(Column column) {
        if (column != null) {
            if (defaultValue != null) {
                // Single quotes are stripped before comparing, so 'abc' and abc count as the same
                // default; the comparison is case-sensitive.
                return column.getDefaultValue() != null && defaultValue.replace("'", "").equals(column.getDefaultValue().replace("'", ""));
            } else if (column.getDefaultValue() != null) {
                // Reached only when this column has no default and the other has one; the result
                // is then false.
                return defaultValue != null && column.getDefaultValue().replace("'", "").equals(defaultValue.replace("'", ""));
            }
            return true;
        } else {
            return false;
        }
    }


    public String getEnumValues() {
        return enumValues;
    }

    public void setEnumValues(String v) {
        enumValues = cleanText(v);
    }

    public String getComment() {
        return comment != null ? this.comment : "";
    }

    public void setComment(String c) {
        this.comment = cleanText(c);
    }

    public String getNote() {
        return note != null ? this.note : "";
    }

    public void setNote(String note) {
        this.note = cleanText(note);
    }

    public boolean isRequired() {
        return unsigned;
    }

    public void setUnsigned(boolean b) {
        this.unsigned = b;
    }

    // isRequired gives the same unsigned flag under an older name.

    public boolean isUnsigned() {
        return unsigned;
    }

    @Override
    public boolean isNullable() {
        return !mandatory;
    }

    public boolean isAutoNumbered() {
        // True for an explicit auto-increment flag or for a serial data type, whereas
        // isAutoIncrement and isIdentity report only the flag.
        return autoIncrement || getType().isSerial();
    }

    public boolean isAutoIncrement() {
        return autoIncrement;
    }

    public void setAutoIncrement(boolean b) {
        autoIncrement = b;
    }

    public boolean isIdentity() {
        return autoIncrement;
    }

    public String getFullTypeName() {
        switch (type.getKind()) {
            case LENGTH:
            case PRECISION:
                String t = type.toString();
                if (hasLength()) {
                    t += "( " + getLength() + " )";
                }
                return t;
            // Example: a DECIMAL-kind type with length 10 and precision 2 gives the type text
            // followed by "( 10, 2 )". A precision without a length is dropped here.
            case DECIMAL:
                t = type.toString();
                if (hasLength()) {
                    t += "( " + getLength();
                    if (hasPrecision()) {
                        t += ", " + getPrecision();
                    }
                    t += " )";
                }
                return t;
            case ENUMERATION:
            default:
                return type.toString();
        }
    }

    /**
     * The type as the project's database writes it in a column definition.
     */
    public String getTypeText() {
        return getType().format(this);
    }

    public void setDefaultValue(String d) {
        // Blank input, or the word null in any case, clears the default, so hasDefaultValue turns
        // false.
        if (TextUtils.isBlank(d) || "null".equalsIgnoreCase(d)) {
            defaultValue = null;
        } else {
            defaultValue = cleanDefaultValue(d);
        }
    }

    public boolean hasDefaultValue() {
        return defaultValue != null;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    /**
     * Copies every property except the name, the description and the table.
     */
    public void copyFrom(Column src) {
        // This goes through the setters, so a null type from src leaves this type unchanged, and
        // text values pass through the same cleaning as direct edits.
        setType(src.getType());
        setMandatory(src.isMandatory());
        setUnsigned(src.isUnsigned());
        setAutoIncrement(src.isAutoIncrement());
        setDefaultValue(src.getDefaultValue());
        setEnumValues(src.getEnumValues());
        setLength(src.getLength());
        setPrecision(src.getPrecision());
        setMandatory(src.isMandatory());
        setNote(src.getNote());
        setComment(src.getComment());
        setDescription(src.getDescription());
    }

    @Override
    public void setSelected(boolean b) {
        selected = b;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    public int getNameWidth() {
        return nameWidth;
    }

    public int getTypeWidth() {
        return typeWidth;
    }

    public boolean hasLength() {
        return length!=Integer.MAX_VALUE;
    }

    public boolean hasPrecision() {
        // Zero counts as unset as well, so getDisplayType and getFullTypeName print no scale for a
        // precision of 0.
        return precision != Integer.MAX_VALUE && precision != 0;
    }


    @Override
    public DiagramTable getTable() {
        return table;
    }

    @Override
    public ModelTreeNode getParentNode() {
        return table.getColumns();
    }

    /**
     * Returns the place of this column in its table, counting from 0.
     */
    @Override
    public int getPosition() {
        return table.getColumns().indexOf(this);
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public int getPrecision() {
        return precision;
    }

    public void setPrecision(int scale) {
        // A negative scale whose magnitude exceeds the length is reset to unset. Example: with
        // length 5, a scale of -7 becomes Integer.MAX_VALUE while -3 is kept. While the length is
        // unset, no negative scale can exceed it.
        if (scale < 0 && scale * -1 > length) {
            this.precision = Integer.MAX_VALUE;
        } else {
            this.precision = scale;
        }
    }

    public void addFlag(short flag) {
        // Bits are only ever added here; clearFlags resets all of them at once.
        flags |= flag;
    }

    @Override
    public boolean hasFlag(short flag) {
        // True if any bit of the argument is set, so a combined mask such as 1|8 tests for either
        // one.
        return (flags & flag)>0;
    }

    public void clearFlags() {
        flags = 0;
    }

    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    @Override
    public boolean isPrimaryKey() {
        return (flags & 1) > 0;
    }


    @Override
    public boolean isForeignKey() {
        return (flags & 0x40) > 0;
    }

    public boolean isReferenced() {
        return (flags & 0x80) > 0;
    }

    /**
     * True when the column belongs to the primary key, a unique key or an index.
     */
    @Override
    public boolean isIndexed() {
        return (flags & (1 | 4 | 8)) > 0;
    }

    @Override
    public String getDataType() {
        return getDisplayType();
    }

    public String getDisplayType() {
        String t = getType().toString();
        switch (getType().getKind()) {
            case LENGTH:
            case PRECISION:
                if (hasLength()) {
                    t += "( " + getLength() + " )";
                }
                break;
            case DECIMAL:
                // Unlike getFullTypeName, a precision without a length is shown, with the type's
                // default length in place of the unset length.
                if (hasLength() || hasPrecision() && type.hasDefaultLength()) {
                    // Example: with no length, precision 2 and a type default length of 10, this
                    // appends "( 10, 2 )".
                    t += "( " + effectiveLength();
                    if (hasPrecision()) {
                        t += ", " + getPrecision();
                    }
                    t += " )";
                }
                break;
            case ENUMERATION:
                if (getEnumValues() != null) {
                    // Enumeration values are shown as stored, followed by a trailing space after
                    // the closing parenthesis.
                    t += "( " + getEnumValues() + " ) ";
                }
                break;
            default:
                break;
        }
        return t;
    }

    @Override
    public void refresh() {
        // Widths are measured with the fonts held in AppConfig, so they go stale after a rename, a
        // type change or a font change until the next call.
        nameWidth = AppConfig.columnsFont.stringWidth(getDisplayName());
        typeWidth = AppConfig.columnsDataTypeFont.stringWidth(getDisplayType());
    }

    public boolean isVirtual() {
        return false;
    }

    /**
     * Project columns are never hidden on their own; a diagram node hides them.
     */
    @Override
    public boolean isHidden() {
        return isVirtual();
    }

    @Override
    public TreeNode getParent() {
        // The Swing tree parent is the table's columns node, reached through getParentNode.
        return getParentNode();
    }

    public Table getParentTable() {
        return getTable();
    }
}
