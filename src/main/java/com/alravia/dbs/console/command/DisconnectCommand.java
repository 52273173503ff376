package com.alravia.dbs.console.command;

import com.alravia.dbs.console.ShellSession;
import com.alravia.dbs.project.recent.Project;
import com.alravia.dbs.rdbms.connect.config.DatabaseConnection;

public class DisconnectCommand  implements Command {

    @Override
    public void execute(ShellSession c, String[] args) {
        // The project is cleared first, then the connection. Any failure while disconnecting is
        // ignored, so the Ok message always prints.
        c.setProject((Project)null);
        try {
            c.connect((DatabaseConnection) null);
        } catch (Exception ignore){}
        c.printLine(okMessage);
    }

}
