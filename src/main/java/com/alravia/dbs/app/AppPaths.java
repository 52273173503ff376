package com.alravia.dbs.app;

import com.alravia.dbs.deadlock.Logger;

import java.net.URI;

/**
 * Folders of the installation that the settings screens read from.
 */
public class AppPaths {

    /**
     * The look and feel files shipped with the program, under the installation's config folder.
     */
    public static final URI lookFeelDir = Logger.lookFeelDir;
}
