/*
 * Prints one blank line to the session's output stream.
 */
package com.alravia.dbs.console.command;

import com.alravia.dbs.console.ShellSession;

public class NewlineCommand  implements Command {

    @Override
    public void execute(ShellSession c, String[] args) {
        c.getOut().println();
    }

}
