/*
 * Gives the user a help text for a database error message. Each constant holds lowercase keywords,
 * a match mode and a hint. hintFor lowercases the message and counts how many keywords occur in
 * it. It returns the hint when at least one keyword matches in or mode, or every keyword matches
 * in and mode, and null otherwise. In declaration order the combined "Connection refused" entries
 * for SqlServer and MySql come before the plain one.
 */
package com.alravia.dbs.rdbms.connect.config;

import com.alravia.dbs.sql.ui.LogicalOperator;

public enum ConnectErrorHint {
    wrongUser(           new String[]{"Access denied for user"}, LogicalOperator.or,   "User name or password could be wrong, or the database configuration may deny to connect from this host."),
    wrongSID(            new String[]{"TNS:listener does not currently know of SID given"}, LogicalOperator.or,   "The value you typed in the Service (SID) field is wrong. You can find out the correct value by running the following query in SQLPlus:\nSELECT * FROM global_name;"),
    connectionRefusedSqlServer(new String[]{"Connection refused", "SqlServer"},  LogicalOperator.and,  "Either the database is not listening on the given port, or the user name/password are wrong. By default SqlServer does not allow TCP/IP connections. Please make sure that TCP connections are enabled ( check SqlServer Config Manager - Protocols - TCP/IP - Properties ). There you can also see the configured port value."),
    connectionRefusedMySql(new String[]{"Connection refused", "MySql"}, LogicalOperator.and,  "The user name/password can be wrong or the database may listen to a different port. Please check the MySql documentation: a MySql setting which restrict remote connections may be active."),
    connectionRefused(   new String[]{"Connection refused"},  LogicalOperator.or,   "The user name/password may be wrong or the database may listen to a different port."),
    mysqlHostSettings(   new String[]{"is not allowed to connect to this MySQL server"}, LogicalOperator.or,  "The default MySql configuration does not allow to connections from remote computers.\nThis can be enabled only by changing the MySql configuration. Please check the MySql documentation."),
    mysqlRightsException(new String[]{"references invalid table(s) or column(s) or function(s) or definer/invoker of view lack rights to use them"}, LogicalOperator.or,  "You tried to import objects you are not allowed to access.\nTry to connect as a different user or import different schemas/tables.");

    private final String[] keywords;

    private final LogicalOperator matchMode;

    private final String hint;

    /**
     * The keyword array is lowercased in place, so the texts above can keep their mixed case while
     * matching stays case-insensitive.
     */
    ConnectErrorHint(String[] keywords, LogicalOperator mode, String hint) {
        this.keywords = keywords;
        for (int i = 0; i < keywords.length; i++) {
            keywords[i] = keywords[i].toLowerCase();
        }
        matchMode = mode;
        this.hint = hint;
    }

    public String hintFor(String message) {
        if (message != null) {
            int hits = 0;
            // Lowercasing the message as well makes the search case-insensitive. For example,
            // "Connection refused ... SQLSERVER" hits both keywords of connectionRefusedSqlServer.
            message = message.toLowerCase();
            for (String keyword : keywords) {
                // Each keyword counts at most once, however often it appears in the message.
                if (message.indexOf(keyword) > -1) {
                    hits++;
                }
            }
            // With or, one hit is enough. With and, hits must equal the keyword count: for
            // connectionRefusedMySql, 2 of 2 returns the hint and 1 of 2 gives null. Any other
            // mode value never matches.
            if ((matchMode == LogicalOperator.or && hits > 0) ||
                    (matchMode == LogicalOperator.and && hits == keywords.length)) {
                return hint;
            }
        }
        // Reached for a null message and for too few hits.
        return null;
    }
}
