/*
 * Attaches one ValidatingHints to each of five connection fields of the given editor, and each one
 * overrides validateValue to turn the field's text into a message or null. A non-null return is
 * the text shown for a bad value. Database and password accept anything, host and user reject
 * certain characters, and port must parse as a positive int. The user check also reads the
 * editor's rdbms combo on every call, so its result depends on the database type selected when the
 * text is checked.
 */
package com.alravia.dbs.rdbms.connect.ui;

import com.alravia.dbs.diagram.util.swing.ValidatingHints;

public class ConnectorValidators {

    public ConnectorValidators(ConnectorEditor editor) {
        new ValidatingHints(editor.databaseField) {
            @Override
            public String validateValue(String s) {
                return null;
            }
        };
        new ValidatingHints(editor.hostField) {
            @Override
            public String validateValue(String s) {
                if ( s != null && (s.indexOf(":")>-1 || s.indexOf("www")>-1) ) {
                    return "<html>Invalid host name. You entered the web host name, the physical machine name is required.<br>" +
                            "http://www.... is used by internet browsers.<br>" +
                            "Read the text from the information 'i' icon to understand how to proceed.";
                }
                if ( s != null && s.indexOf(" ")>-1 ) {
                    return "<html>Invalid input. You should NOT use empty spaces";
                }
                // Reached only when the text has no ':', 'www' or space; 'db/1' is rejected here.
                if ( s != null && (s.indexOf(">")>-1
                                || s.indexOf("<")>-1
                                || s.indexOf("/")>-1
                                || s.indexOf(";")>-1
                                || s.indexOf("%")>-1) ) {
                    return "<html>Invalid input. None of the characters '//;:<>' are allowed.";
                }
                return null;
            }
        };
        new ValidatingHints(editor.portField) {
            @Override
            public String validateValue(String s) {
                try {
                    // Null passes; '0' or '-5' parse but fail the positive test and get the HTML
                    // message, while 'abc' throws and is answered in the catch below.
                    return s == null || Integer.parseInt(s) > 0 ? null : "<html>The port should be a positive number, greater than 0." +
                          "<br>This value has to be the same as the one configured on the server.";
                } catch (NumberFormatException e) {
                    return "Invalid number " + s;
                }
            }
        };
        new ValidatingHints(editor.userField) {
            @Override
            public String validateValue(String s) {
                // String.valueOf turns an empty selection into "null", which matches no vendor
                // name, so only the character check applies.
                final String rdbms = String.valueOf(editor.rdbmsCombo.getSelectedItem());
                if ( s != null ) {
                    // Tested before the character check, so under Oracle a user text such as '/x'
                    // gets this hint instead of the generic rejection.
                    if ( "Oracle".equalsIgnoreCase(rdbms) && s.startsWith("/") ) {
                        return "<html>Better try using <b>system</b> or <b>sys as sysdba</b>";
                    }
                    if ( s.indexOf(">")>-1
                            || s.indexOf("<")>-1
                            || s.indexOf("/")>-1
                            || s.indexOf(";")>-1
                            || s.indexOf("%")>-1) {
                        return "<html>Invalid input. None of the characters '//;:<>' are allowed.";
                    }
                }
                return null;
            }
        };
        new ValidatingHints(editor.passwordField) {
            @Override
            public String validateValue(String s) {
                return null;
            }
        };
    }
}
