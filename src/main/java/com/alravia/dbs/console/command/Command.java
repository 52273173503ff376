/*
 * Contract for a console command run against a shell session with parsed arguments.
 */
package com.alravia.dbs.console.command;

import com.alravia.dbs.console.ShellSession;

public interface Command {

     String okMessage = "... Ok";

     void execute(ShellSession c, String[] args);


}
