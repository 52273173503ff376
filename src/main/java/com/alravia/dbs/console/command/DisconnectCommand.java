/*
 * Drops the session's project and connection, ignoring any connect error, then always reports
 * success.
 */
package com.alravia.dbs.console.command;

import com.alravia.dbs.console.ShellSession;

public class DisconnectCommand  implements Command {

    @Override
    public void execute(ShellSession c, String[] args) {
        c.setProject(null);
        try {
            c.connect(null);
        } catch (Exception ignore){}
        c.printLine(okMessage);
    }

}
