/*
 * Receives query results for a ResultPane and either streams them to the pane's open export file
 * or keeps them in the table. Whether exportWriter is set decides the mode at each call: beginLoad
 * writes a CSV header and lifts the row limit, addRecord writes and counts rows, finish closes the
 * file, and getReadStatus reports which happened.
 */
package com.alravia.dbs.data.ui;

import com.alravia.dbs.preferences.AppConfig;
import com.alravia.dbs.data.result.ResultTableModel;

class ResultExportListener extends ResultTableModel {
    final ResultPane pane;

    ResultExportListener(ResultPane _pane) {
        super();
        pane = _pane;
    }

    @Override
    public void beginLoad(String[] headers, int[] types) {
        super.beginLoad(headers, types);


        // Write the header line for CSV exports
        if (pane.exportWriter != null) {
            // Only CSV formats get a header line; XML and Excel exports start straight with rows.
            if (pane.exportFormat == ExportFormat.csvComma || pane.exportFormat == ExportFormat.csvPipe || pane.exportFormat == ExportFormat.csvTab) {
                StringBuilder sb = new StringBuilder();
                for (int q = 0; q < headers.length; q++) {
                    // The delimiter goes before every header but the first; with csvPipe, headers
                    // a and b give "a|b".
                    if (q > 0)
                        sb.append(pane.exportFormat.delimiter);
                    sb.append(headers[q]);
                }
                pane.exportWriter.write(sb.toString() + "\n");
            }
            // Exports take every row, while the table view is capped at one configured page.
            setMaxRows(Integer.MAX_VALUE);


        } else {
            setMaxRows( AppConfig.resultPanePageSize.getValue() );
        }

    }

    @Override
    public void addRecord(Object[] values) {
        // While exporting, records go straight to the file

        if (pane.exportWriter != null) {
            pane.writeRow(values);
            // The base addRecord is skipped, so the count is kept here for the status text.
            readCount++;
        } else {
            super.addRecord(values);
        }
    }

    @Override
    public void finish() {
        super.finish();
        pane.closeExportFile();
    }

    @Override
    public String getReadStatus() {
        if (pane.exportWriter != null) {
            return String.format("Saved %s rows to file.", readCount);
        } else {
            return String.format("Read %s rows.", readCount);
        }
    }

}
