package com.alravia.dbs.config.system;

import com.alravia.dbs.deadlock.Logger;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * The folders of the JavaFX screens, which are the program's own (see {@link Logger}): the user's
 * ~/.DbSchema folder and its config and drivers folders, and the installation's samples.
 */
public class Sys {

    public static final Sys instance = new Sys();
    public static final Configuration config = Configuration.INSTANCE;
    public static final Path homeFolder = Paths.get(Logger.userDir);
    public static final String codeSamplesFolder = new File(Logger.samplesDir).getPath();

    public Path configFolder() {
        return Paths.get(Logger.configDir);
    }

    /** Where the AI assistant keeps its conversations. */
    public static Path aiStorePath() {
        return homeFolder.resolve("ai");
    }

    /** The folder of the JDBC driver of one database, in the user's drivers folder. */
    public static Path getDriverFolder(String name) {
        return Paths.get(Logger.driversDir).resolve(name);
    }
}
