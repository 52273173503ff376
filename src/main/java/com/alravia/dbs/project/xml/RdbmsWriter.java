/*
 * Serializes one database dialect to XML through a StAX stream writer: a root element carrying the
 * dialect name, then fourteen setting elements in a fixed order, then one empty escape element per
 * entry of the dialect's escape map and one empty type element per data type. Indentation is
 * written by hand as character data, a newline and four spaces before each child, because the
 * stream writer adds no whitespace of its own. writeRdbms drives the whole output, while
 * writeSetting and toCodeName only format single values.
 */
package com.alravia.dbs.project.xml;

import com.alravia.dbs.layout.model.DataType;
import com.alravia.dbs.layout.model.JavaSqlType;
import com.alravia.dbs.project.xml.SettingsReader.Tag;
import com.alravia.dbs.rdbms.DatabaseDialect;

import java.io.IOException;
import java.io.Writer;
import java.util.Map;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Writes the settings of one RDBMS in the form SettingsReader reads: one element per setting, one
 * escape element per escaped character and one type element per data type.
 */
public class RdbmsWriter {

    /**
     * Writes the dialect's settings and closes the writer.
     */
    public static void writeRdbms(DatabaseDialect dialect, Writer writer) throws IOException {
        // The try-with-resources closes the caller's writer on every exit, failures included;
        // XMLStreamWriter.close below does not close the underlying writer, so this is what
        // releases it.
        try (Writer out = writer) {
            XMLStreamWriter xml = XMLOutputFactory.newInstance().createXMLStreamWriter(out);
            xml.writeStartDocument("1.0");
            xml.writeCharacters("\n");
            xml.writeStartElement(Tag.rdbms.name());
            xml.writeAttribute(Tag.name.name(), dialect.getName());
            writeSetting(xml, Tag.system_date_function, dialect.getSystemDateFunction());
            writeSetting(xml, Tag.system_time_function, dialect.getSystemTimeFunction());
            writeSetting(xml, Tag.system_timestamp_function, dialect.getSystemTimestampFunction());
            writeSetting(xml, Tag.date_format, dialect.getDateFormat());
            writeSetting(xml, Tag.datetime_format, dialect.getDatetimeFormat());
            writeSetting(xml, Tag.timestamp_format, dialect.getTimestampFormat());
            writeSetting(xml, Tag.statement_terminator, dialect.getStatementTerminator());
            writeSetting(xml, Tag.quoted_names_delimiter, dialect.getQuotedNamesDelimiter());
            writeSetting(xml, Tag.string_delimiter, dialect.getStringDelimiter());
            // The two case settings are not written as plain strings but as their String.valueOf
            // text.
            writeSetting(xml, Tag.quoted_names_case, String.valueOf(dialect.getQuotedNamesCase()));
            writeSetting(xml, Tag.unquoted_names_case, String.valueOf(dialect.getUnquotedNamesCase()));
            writeSetting(xml, Tag.table_storage, dialect.getTableStorage());
            writeSetting(xml, Tag.index_storage, dialect.getIndexStorage());
            writeSetting(xml, Tag.reserved_keywords, dialect.getReservedKeywords());
            // Each escaped character becomes its own element with the character and its
            // replacement as attributes, in the map's iteration order.
            for (Map.Entry<Character, String> entry : dialect.getEscapeChars().entrySet()) {
                xml.writeCharacters("\n    ");
                xml.writeEmptyElement(Tag.escape.name());
                xml.writeAttribute(Tag.character.name(), String.valueOf(entry.getKey()));
                xml.writeAttribute(Tag.replacement.name(), entry.getValue());
            }
            for (DataType type : dialect.getDataTypes()) {
                xml.writeCharacters("\n    ");
                xml.writeEmptyElement(Tag.type.name());
                xml.writeAttribute(Tag.name.name(), type.toString());
                // The JDBC code is stored by constant name where a JavaSqlType has it, otherwise
                // as a number; see toCodeName.
                xml.writeAttribute(Tag.code.name(), toCodeName(type.getTypeCode()));
                xml.writeAttribute(Tag.kind.name(), type.getKind().name());
                // Length and precision attributes appear only when the type has a default, so a
                // type without one carries no such attribute.
                if (type.hasDefaultLength()) {
                    xml.writeAttribute(Tag.length.name(), String.valueOf(type.getDefaultLength()));
                }
                if (type.hasDefaultPrecision()) {
                    xml.writeAttribute(Tag.precision.name(), String.valueOf(type.getDefaultPrecision()));
                }
            }
            xml.writeCharacters("\n");
            xml.writeEndElement();
            xml.writeCharacters("\n");
            xml.writeEndDocument();
            xml.close();
        } catch (XMLStreamException ex) {
            throw new IOException("Cannot write the settings of " + dialect.getName(), ex);
        }
    }

    /**
     * A null setting is written as an empty element, which reads back as an empty text.
     */
    private static void writeSetting(XMLStreamWriter xml, Tag tag, String value) throws XMLStreamException {
        xml.writeCharacters("\n    ");
        xml.writeStartElement(tag.name());
        // An element is written even for a null value, so every one of the fourteen setting
        // elements is present in the output.
        xml.writeCharacters(value != null ? value : "");
        xml.writeEndElement();
    }

    /**
     * The JavaSqlType name of a code, or the number when it has none.
     */
    private static String toCodeName(int typeCode) {
        // Constants are searched in declaration order and the first with a matching code wins; a
        // code that no constant has comes back as its decimal text.
        for (JavaSqlType javaType : JavaSqlType.values()) {
            if (javaType.getCode() == typeCode) {
                return javaType.name();
            }
        }
        return String.valueOf(typeCode);
    }
}
