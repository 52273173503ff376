/*
 * Runs the first argument as a statement on the session's connection and collects the rows into a
 * result model. It reports success, or prints the stack trace on failure.
 */
package com.alravia.dbs.console.command;

import com.alravia.dbs.console.ShellSession;
import com.alravia.dbs.data.result.ResultTableModel;
import com.alravia.dbs.rdbms.connect.config.ConnectionSession;

public class QueryCommand implements Command {

    @Override
    public void execute(ShellSession c, String[] params) {
        if (c.getConnector() == null) {
            c.printLine("Error : no available connection.");
        } else {
            ConnectionSession connector = null;
            try {
                connector = c.getConnector();
                ResultTableModel resultTableModel = new ResultTableModel();
                connector.execute(params[0], resultTableModel);
                resultTableModel.finish();
                c.printLine(okMessage);
            } catch (Exception e) {
                e.printStackTrace(c.getOut());
                if (connector != null) connector.reportError(e);
            } finally {
                // Release is in finally so it runs whether the statement succeeds or throws.
                if (connector != null) connector.release();
            }
        }
    }

}
