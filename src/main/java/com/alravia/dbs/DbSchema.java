package com.alravia.dbs;

/**
 * Start class of the desktop launcher: runs the program as Dbs.main does, with the same arguments.
 */
public class DbSchema {

    public static void main(String[] args) {
        Dbs.main(args);
    }
}
