/*
 * Lists the export targets, each pairing a dialog file type with an optional field delimiter.
 */
package com.alravia.dbs.data.ui;

import com.alravia.dbs.dialogs.FileType;

public
enum ExportFormat {
    xml(com.alravia.dbs.dialogs.FileType.XML),

    /**
     * The three CSV variants share the text file type and differ only in delimiter.
     */
    csvComma(com.alravia.dbs.dialogs.FileType.TXT, ","),
    csvTab(com.alravia.dbs.dialogs.FileType.TXT, "\t"),
    csvPipe(com.alravia.dbs.dialogs.FileType.TXT, "|"),

    excel2003(com.alravia.dbs.dialogs.FileType.Excel),
    excel2007(com.alravia.dbs.dialogs.FileType.Excel);

    public final FileType fileType;
    public final String delimiter;

    /**
     * Non-delimited formats keep a null delimiter; only CSV exports read it.
     */
    ExportFormat(FileType _fileType) {
        fileType = _fileType;
        delimiter = null;
    }

    ExportFormat(FileType _fileType, String _delimiter) {
        fileType = _fileType;
        delimiter = _delimiter;
    }
}
