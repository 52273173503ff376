package com.alravia.dbs.deadlock;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One entry of the output log: message, level and the time it was logged. Its text form is one
 * line of the log file, ending with a line break.
 */
public class LogRecord {

    public final String message;
    public final LogLevel level;
    public final long timeMillis;

    public LogRecord(String message, LogLevel level, long timeMillis) {
        this.message = message;
        this.level = level;
        this.timeMillis = timeMillis;
    }

    @Override
    public String toString() {
        String text = message != null && message.endsWith("\n") ? message : message + "\n";
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(timeMillis)) + " " + level + " " + text;
    }
}
