package com.alravia.dbs;

import com.alravia.dbs.cli.CommandLineRunner;

/**
 * Start class of the command-line launcher: runs the script file named by the first argument, or
 * the commands typed on standard input when there is none.
 */
public class DbSchemaCLI {

    public static void main(String[] args) {
        new CommandLineRunner(args != null && args.length > 0 ? args[0] : null);
    }
}
