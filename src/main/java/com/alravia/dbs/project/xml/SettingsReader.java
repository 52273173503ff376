/*
 * Parses one RDBMS settings XML document and copies its values into the given dialect while the
 * reader is being constructed; there is no other entry point. The constructor builds a DOM, checks
 * the root element, empties the dialect's escape-character and data-type collections and hands
 * each child element of the root to readSetting. readSetting maps the element name to a Tag and
 * either sets one dialect property from the element text or, for escape and type, adds an entry
 * built from attributes; readDataType and toTypeCode turn a type element into a DataType. An
 * unknown or malformed element stops reading with an exception, and whatever was applied before it
 * stays in the dialect.
 */
package com.alravia.dbs.project.xml;

import com.alravia.dbs.diagram.util.swing.casefilter.CaseMode;
import com.alravia.dbs.layout.model.DataSizeKind;
import com.alravia.dbs.layout.model.DataType;
import com.alravia.dbs.layout.model.JavaSqlType;
import com.alravia.dbs.rdbms.DatabaseDialect;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reads the settings file of one RDBMS into its dialect: the system functions, formats, statement
 * terminator, delimiters, letter cases, storage, reserved keywords, escaped characters and data
 * types. RdbmsWriter writes the same form. A setting missing from the file keeps the dialect's
 * value; the escaped characters and the data types of the file replace the dialect's.
 */
public class SettingsReader extends XmlNodeReader {

    /**
     * Element and attribute names of a settings file; the reader maps them with valueOf.
     */
    public enum Tag {
        /**
         * The root name and the attribute names share this enum with the setting element names, so
         * a child element with one of those names passes valueOf and is then rejected by the
         * default branch of readSetting.
         */
        rdbms, name, system_date_function, system_time_function, system_timestamp_function, date_format, datetime_format,
        timestamp_format, statement_terminator, quoted_names_delimiter, string_delimiter, quoted_names_case, unquoted_names_case,
        table_storage, index_storage, reserved_keywords, escape, character, replacement, type, code, kind, length, precision
    }

    /**
     * Filled in place; the reader keeps no copy of the settings it reads.
     */
    private final DatabaseDialect dialect;

    /**
     * A parse failure leaves the dialect untouched. A bad setting found later throws after the
     * lists were cleared and after every earlier setting was applied.
     */
    public SettingsReader(DatabaseDialect dialect, InputStream is) throws IOException, ParserConfigurationException, SAXException {
        this.dialect = dialect;
        final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // external entities and external DTDs are not resolved
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        final DocumentBuilder db = dbf.newDocumentBuilder();
        Document doc;
        // The try-with-resources closes the caller's stream once parsing ends, also when parsing
        // fails.
        try (InputStream in = is) {
            doc = db.parse(in);
        }
        Element root = doc.getDocumentElement();
        // The root must be exactly <rdbms>; anything else is rejected before the dialect is
        // changed.
        if (!Tag.rdbms.name().equals(root.getNodeName())) {
            throw new SAXException("Not an RDBMS settings file: <" + root.getNodeName() + ">");
        }
        // Cleared only after the root check, so a valid file with no escape or type elements
        // leaves the dialect with none of either.
        dialect.getEscapeChars().clear();
        dialect.getDataTypes().clear();
        final NodeList nodes = root.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            // Text, whitespace and comment nodes between settings are skipped. Elements are read
            // in document order, so a setting element that repeats ends with the last one's value.
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                readSetting(node);
            }
        }
    }

    private void readSetting(Node node) throws SAXException {
        Tag tag;
        try {
            // valueOf matches exactly and is case-sensitive: <Date_Format> throws
            // IllegalArgumentException, which is reported here as a SAXException.
            tag = Tag.valueOf(node.getNodeName());
        } catch (IllegalArgumentException ex) {
            throw new SAXException("Unknown RDBMS setting <" + node.getNodeName() + ">");
        }
        // An empty element stands for an empty text.
        String text = getNodeText(node);
        if (text == null) {
            text = "";
        }
        switch (tag) {
            case system_date_function:
                dialect.setSystemDateFunction(text);
                break;
            case system_time_function:
                dialect.setSystemTimeFunction(text);
                break;
            case system_timestamp_function:
                dialect.setSystemTimestampFunction(text);
                break;
            case date_format:
                dialect.setDateFormat(text);
                break;
            case datetime_format:
                dialect.setDatetimeFormat(text);
                break;
            case timestamp_format:
                dialect.setTimestampFormat(text);
                break;
            case statement_terminator:
                dialect.setStatementTerminator(text);
                break;
            case quoted_names_delimiter:
                dialect.setQuotedNamesDelimiter(text);
                break;
            case string_delimiter:
                dialect.setStringDelimiter(text);
                break;
            case quoted_names_case:
                // Only the two case settings and the keywords are trimmed; every other text keeps
                // its leading and trailing whitespace as written.
                dialect.setQuotedNamesCase(CaseMode.parse(text.trim()));
                break;
            case unquoted_names_case:
                dialect.setUnquotedNamesCase(CaseMode.parse(text.trim()));
                break;
            case table_storage:
                dialect.setTableStorage(text);
                break;
            case index_storage:
                dialect.setIndexStorage(text);
                break;
            case reserved_keywords:
                dialect.setReservedKeywords(text.trim());
                break;
            case escape:
                String character = getAttribute(node, Tag.character);
                // A missing attribute or one of zero, two or more characters is rejected; the
                // message then shows 'null' or the whole string.
                if (character == null || character.length() != 1) {
                    throw new SAXException("An escaped character must be one character: '" + character + "'");
                }
                String replacement = getAttribute(node, Tag.replacement);
                // A missing replacement attribute maps the character to an empty string.
                dialect.putEscapeCharacter(character.charAt(0), replacement != null ? replacement : "");
                break;
            case type:
                readDataType(node);
                break;
            // Reached by the eight enum names that are not settings: rdbms, name, character,
            // replacement, code, kind, length and precision.
            default:
                throw new SAXException("<" + tag + "> is not an RDBMS setting");
        }
    }

    /**
     * The code is a JavaSqlType name or a java.sql.Types number; the kind is a DataSizeKind name
     * and defaults to NONE. Length and precision are the default sizes, if any.
     */
    private void readDataType(Node node) throws SAXException {
        String name = getAttribute(node, Tag.name);
        String code = getAttribute(node, Tag.code);
        if (name == null || code == null) {
            throw new SAXException("A data type needs a name and a code");
        }
        String kind = getAttribute(node, Tag.kind);
        // An unknown kind name makes DataSizeKind.valueOf throw IllegalArgumentException, not a
        // SAXException.
        DataType type = new DataType(dialect, toTypeCode(code), name, kind != null ? DataSizeKind.valueOf(kind) : DataSizeKind.NONE);
        // Sizes are set only when the attribute is present, so a type without them keeps what the
        // DataType constructor gives.
        if (hasAttribute(node, Tag.length)) {
            type.setDefaultLength(getIntAttribute(node, Tag.length));
        }
        if (hasAttribute(node, Tag.precision)) {
            type.setDefaultPrecision(getIntAttribute(node, Tag.precision));
        }
        dialect.getDataTypes().add(type);
    }

    /**
     * Constant names are tried first, ignoring case, so "foo" and "Foo" both match a constant
     * named FOO. Only when none matches is the text parsed as a decimal int: "12" gives 12 and
     * "-5" gives -5, while " 12" or "12.0" throws.
     */
    private static int toTypeCode(String code) throws SAXException {
        for (JavaSqlType javaType : JavaSqlType.values()) {
            if (javaType.name().equalsIgnoreCase(code)) {
                return javaType.getCode();
            }
        }
        try {
            return Integer.parseInt(code);
        } catch (NumberFormatException ex) {
            throw new SAXException("Unknown data type code '" + code + "'");
        }
    }
}
