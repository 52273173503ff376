/*
 * Labels the characters in the first column of a table. Control and quote characters get their
 * escape and a name, such as "\n - Newline", while any other character is shown as itself.
 */
package com.alravia.dbs.rdbms.connect.ui;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class EscapeCharRenderer extends DefaultTableCellRenderer {
    final DatabaseSettingsDialog dialog;

    public EscapeCharRenderer(DatabaseSettingsDialog dialog) {
        this.dialog = dialog;
    }

    public Component getTableCellRendererComponent(JTable table, Object object, boolean isSelected, boolean hasFocus, int row, int column) {
        // The superclass call first sets the colors, border and default text, so selection and
        // focus still show.
        super.getTableCellRendererComponent(table, object, isSelected, hasFocus, row, column);
         // Only column 0 holds Characters; other columns keep the default text.
         if ( column==0 ) {
            final Character c = (Character)object;
              // Control and quote characters are given readable names; any other character is
              // shown as itself.
              switch (c) {
                case '\b':  setText("\\b - Backspace"); break;
                case '\t':  setText("\\t - Tabulator");break;
                case '\n':  setText("\\n - Newline");  break;
                case '\f':  setText("\\f - Form feed");break;
                case '\r':  setText("\\r - Carriage return");      break;
                case '\"':  setText("\" - Double Quotes");      break;
                case '\'':  setText("' - Single Quote");  break;
                case '\\':  setText("\\ - Backslash");    break;
                default:
                    // A plain character such as 'a' becomes the text "a".
                    setText(""+c); break;
            }
        }
        // The renderer returns itself, so one label is set up again for each cell that is painted.
        return this;
    }
}
