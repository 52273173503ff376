/*
 * Keeps a bounded in-memory list of log records, appends each record to a log file, and defines
 * the application and per-user folder locations. The static initializer resolves the folders,
 * creates the user folders, reads the debug flag and opens the log file. When the package has an
 * implementation version, it also redirects System.out and System.err into a buffer. Every log
 * method goes through logWithPendingOutput, which turns buffered console text into an INFO record
 * before adding the message. Failure calls set a flag that stays until clearRecords or
 * clearFailure.
 */
package com.alravia.dbs.deadlock;

import com.alravia.dbs.project.xml.UsageLimiter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Logger {

    private static final String DEBUG_PREF_KEY = "Logger:debug";
    /**
     * A copy-on-write list lets dumpRecords and callers of getRecords iterate a snapshot while
     * other threads append.
     */
    private static final CopyOnWriteArrayList records = new CopyOnWriteArrayList<>();
    private static final int MAX_RECORDS = 200;
    /**
     * Receives the redirected console output; it is drained and reset on each log call.
     */
    private static ByteArrayOutputStream capturedOutput = new ByteArrayOutputStream();
    public static final URI appDir;
    public static final URI userDir;
    public static final URI updatesDir;
    public static final URI driversDir;
    public static final URI configDir;
    public static final URI templatesDir;
    public static final URI tmpDir;
    public static final URI logsDir;
    public static final File logFile;
    public static final File driversXmlFile;
    public static final URI appDriversDir;
    public static final URI appTemplatesDir;
    public static final URI samplesDir;
    public static final URI lookFeelDir;
    public static final File appDriversXmlFile;
    private static boolean failed;
    private static PrintStream logFileStream;
    private static boolean debugEnabled;


    static {

        URI dir = null;
        try {
            dir = Logger.class.getProtectionDomain().getCodeSource().getLocation().toURI();
            // A jar or lib folder location is replaced by its parent, for example /x/lib/app.jar
            // resolves to /x/.
            if (dir.toString().endsWith(".jar") || dir.toString().endsWith("lib") || dir.toString().endsWith("lib/")) {
                dir = dir.resolve("..");
            }
        } catch (Exception e) {
            e.printStackTrace(System.out);
        }
        appDir = dir;

        userDir = new File(System.getProperty("user.home")).toURI().resolve(".DbSchema/");
        updatesDir = userDir.resolve("updates/");
        driversDir = userDir.resolve("drivers/");
        configDir = userDir.resolve("config/");
        templatesDir = userDir.resolve("rdbms_templates/");
        tmpDir = userDir.resolve("tmp/");
        logsDir = userDir.resolve("logs/");
        logFile = new File(logsDir.resolve("logs.txt"));
        driversXmlFile = new File(userDir.resolve("rdbms_templates/drivers.xml"));

        appDriversDir = appDir.resolve("drivers/");
        appTemplatesDir = appDir.resolve( "config/rdbms_templates/");
        samplesDir = appDir.resolve("samples/");
        lookFeelDir = appDir.resolve("config/look_feel/");
        appDriversXmlFile = new File(appDir.resolve("config/rdbms_templates/drivers.xml"));

        // mkdir creates only one level, so the user folder must be made before the folders inside
        // it.
        try {
            File f;
            if (!(f = new File(userDir)).exists()) {
                f.mkdir();
            }
            if (!(f = new File(updatesDir)).exists()) {
                f.mkdir();
            }
            if (!(f = new File(configDir)).exists()) {
                f.mkdir();
            }
            if (!(f = new File(driversDir)).exists()) {
                f.mkdir();
            }
            if (!(f = new File(templatesDir)).exists()) {
                f.mkdir();
            }
            if (!(f = new File(logsDir)).exists()) {
                f.mkdir();
            }
            if (!(f = new File(tmpDir)).exists()) {
                f.mkdir();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // records is already initialized here because its initializer runs first, but the file
            // stream is still null, so this error is kept only in memory.
            logErrorWithThrowable("Cannot create User/.DbSchema folders", e);
        }
        failed = false;

        debugEnabled = UsageLimiter.longPrefs.getBoolean(DEBUG_PREF_KEY, false);

        try {
            logFile.createNewFile();
            // Opens in append mode with autoflush, so earlier runs' entries are kept and each
            // record reaches the file at once.
            logFileStream = new PrintStream(new FileOutputStream(logFile, true), true, "UTF-8");
            final String implVersion = Logger.class.getPackage().getImplementationVersion();
            // Without an implementation version in the manifest, console output stays on the
            // console and is not turned into records.
            if (implVersion != null) {
                final PrintStream capture = new PrintStream(capturedOutput);
                System.setErr(capture);
                System.setOut(capture);
            }
        } catch (Exception e) {
            e.printStackTrace();
            logError("Cannot initialize output logs file." + e.toString());
        }
    }

    /**
     * Adds the platform separator only when neither slash is already at the end: "a/b" becomes
     * "a/b" plus the separator; "a/b/" and null are returned unchanged.
     */
    public static String withTrailingSeparator(String dir) {
        if ( dir != null && !dir.endsWith("/") && !dir.endsWith("\\")) {
            return dir + System.getProperty("file.separator");
        }
        return dir;
    }

    public static void setDebug(boolean debug) {
        debugEnabled = debug;
        UsageLimiter.longPrefs.putBoolean(DEBUG_PREF_KEY, debug);
    }

    public static boolean isDebug() {
        return debugEnabled;
    }

    public static void logAction(String s) {
        logWithPendingOutput("Action " + s, LogLevel.INFO);
    }

    public static void logInfo(String s) {
        logWithPendingOutput(s, LogLevel.INFO);
    }

    public static void logDebug(String s) {
        logWithPendingOutput(s, LogLevel.DEBUG);
    }

    public static void logTrace(String s) {
        // Trace messages are dropped unless debug mode is on, while logDebug records regardless of
        // the flag.
        if (debugEnabled) {
            logWithPendingOutput(s, LogLevel.TRACE);
        }
    }

    public static void logError(String message) {
        logWithPendingOutput(message, LogLevel.ERROR);
    }

    public static void logDebugThrowable(Throwable t) {
        if (t != null) {
            logWithPendingOutput(StackTraces.formatThrowable( t ), LogLevel.DEBUG);
        }
    }
    public static void logErrorWithThrowable(String message, Throwable t) {
        // With a null throwable, only the message is logged.
        if (t != null) message += "\n" + StackTraces.formatThrowable( t );
        logWithPendingOutput(message, LogLevel.ERROR);
    }

    public static void logErrorThrowable(Throwable t) {
        if (t != null) {
            logWithPendingOutput(StackTraces.formatThrowable( t ), LogLevel.ERROR);
        }
    }

    public static void logFailure(Throwable t) {
        if (t != null) {
            // Stays set until clearRecords or clearFailure, so hasFailed reports any failure since
            // the last clear.
            failed = true;
            logWithPendingOutput(t.toString() + "\n" + StackTraces.formatThrowable( t ), LogLevel.FAILURE);
        }
    }

    public static void logFailureWithThrowable(String message, Throwable t) {
        if (t != null) {
            failed = true;
            logWithPendingOutput(message + "\n" + t.toString() + "\n" + StackTraces.formatThrowable( t ), LogLevel.FAILURE);
        }
    }

    /**
     * Clears the failure flag and the in-memory records.
     */
    public static void clearRecords() {
        failed = false;
        records.clear();
    }

    /**
     * Puts a record into memory and persists it to the log file.
     * Any captured System.out/System.err output is flushed first.
     */
    private static synchronized void logWithPendingOutput(String message, LogLevel level) {
        String pending = null;
        // ByteArrayOutputStream writes lock on the stream itself, so holding that lock between
        // toString and reset means no console write lands in between and is lost.
        synchronized (capturedOutput) {
            if ( capturedOutput.size() > 0) {
                pending = capturedOutput.toString();
                capturedOutput.reset();
            }
        }
        if (pending != null) {
            // Console text is recorded before the message so that records follow the order in
            // which the output arrived.
            appendRecord(pending, LogLevel.INFO);
        }
        appendRecord(message, level);
    }

    private static synchronized void appendRecord(String message, LogLevel level) {
        // Only one record is dropped per call and only when there are more than 200, so the list
        // settles at 201 entries: 201 becomes 200, then the add brings it back to 201.
        if (records.size() > MAX_RECORDS) {
            records.remove(0);
        }
        LogRecord record = new LogRecord(message, level, System.currentTimeMillis());
        records.add(record);
        // The stream is null when the log file could not be opened; the record is then kept only
        // in memory.
        if (logFileStream != null) {
            logFileStream.print(record.toString());
        }
    }

    public static boolean hasFailed() {
        return failed;
    }

    public static void ping() {
    }

    public static void clearFailure() {
        failed = false;
    }

    public static String dumpRecords() {
        final StringBuilder sb = new StringBuilder();
        for (Object o : records) {
            LogRecord record = (LogRecord) o;
            sb.append(record);
        }
        return sb.toString();
    }

    public static List getRecords() {
        return records;
    }
}
