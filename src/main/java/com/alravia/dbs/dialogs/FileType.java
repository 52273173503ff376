/*
 * Lists the file kinds the dialogs can filter by, each with a description, its accepted extensions
 * and a ready-made FileTypeFilter, plus static helpers for reading a file name's extension.
 */
package com.alravia.dbs.dialogs;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public enum FileType {

    PROJECT("DbSchema project file (.dbs)", new String[]{"dbs"}),
    HTML("HTML file (.html, .htm)", new String[]{"html", "htm"}),
    CONFIG("Configuration file (.cfg)", new String[]{"cfg"}),
    SVG("SVG vector file (.svg)", new String[]{"svg"}),
    TXT("Text file (.txt)", new String[]{"txt"}),
    XML("XML file (.xml)", new String[]{"xml"}),
    Excel("Excel file (.xls)", new String[]{"xls"}),
    XHTML("XTHML file (.xhtml)", new String[]{"xhtml"}),
    SQL("SQL file (.sql)", new String[]{"sql"}),
    EXE("Executable file (.exe)", new String[]{"exe"}),
    DRIVER("JDBC driver (.jar)", new String[]{"jar"}),
    /**
     * The "*" entry makes FileTypeFilter accept every file for this type.
     */
    DATABASE("Database file", new String[]{"*"}),
    IMAGE("Image file (.png, .gif, .jpg)", new String[]{"png", "gif", "jpg"}),
    GIF("Gif image", new String[]{"gif"}),
    PNG("Png image", new String[]{"png"}),
    JPG("Jpg image", new String[]{"jpg"}),
    SQLITE_DBFILE("Sqlite database file (.sqlite, .db)", new String[]{"sqlite", "db"}),
    FIREBIRD_DBFILE("Firebird database file (.fdb)", new String[]{"fdb"});

    public final String description;
    public final String[] extensions;
    /**
     * Field initializers run before the constructor body, so description and extensions are still
     * null when the filter is built. This works because FileTypeFilter only stores the reference
     * and reads the fields later, in accept and getDescription.
     */
    public final FileFilter filter = new FileTypeFilter(this);

    private FileType(String description, String[] extensions) {
        this.description = description;
        this.extensions = extensions;
    }

    /**
     * Takes the text after the last dot, in lower case. "a.tar.gz" gives "gz" and "Schema.SQL"
     * gives "sql", while ".profile" (dot at index 0) and "notes." (trailing dot) give null.
     */
    public static String getExtension(File aFile) {
        String extension = null;
        String name = aFile.getName();
        int separatorIndex = name.lastIndexOf('.');
        if ((separatorIndex > 0) && (separatorIndex < name.length() - 1)) {
            extension = name.substring(separatorIndex + 1).toLowerCase();
        }
        return extension;
    }

    /**
     * Any dot counts here, so ".profile" and "notes." return true even though getExtension returns
     * null for them.
     */
    public static boolean hasExtension(File file) {
        String name = null;
        return file.getName().lastIndexOf('.') > -1;
    }
}
