package com.alravia.dbs.deadlock;

import com.alravia.dbs.diagram.util.swing.UniqueArrayList;

import java.util.List;

public class StackTraces{
    /**
     * Formats the throwable and up to two of its causes.
     */
    public static String formatThrowable( Throwable throwable) {
        // Identical formatted entries are kept once.
        final List cachedOutputs = new UniqueArrayList();
        Throwable current = throwable;
        // The pre-decrement allows at most three throwables: this one and two causes.
        int level = 4; // To avoid huge blobs of text with circular causes.
        while (current != null && --level > 0) {
            final StringBuilder sb = new StringBuilder();
            sb.append(current.toString()).append("\n");
            final StackTraceElement[] traceElements = current.getStackTrace();
            sb.append( formatFrames( traceElements, true) );
            cachedOutputs.add(sb.toString());
            // Stops when a throwable names itself as its cause. Longer cycles are limited by the
            // level count.
            current = current.getCause() != current ? current.getCause() : null;
        }
        final StringBuilder sb = new StringBuilder();
        for ( Object cachedStack : cachedOutputs) {
            sb.append(cachedStack);
        }
        return sb.toString();
    }


    public static String formatThread( Thread thread ){
        return formatFrames( thread.getStackTrace(), false);
    }

    /**
     * Keeps the frames of alravia classes and, when includeTail is set, the frames before the first of them.
     * Other frames between or after alravia frames are skipped; skipped trailing frames are shown as "...".
     */
    private static String formatFrames( StackTraceElement[] stackTraceElements, boolean includeTail ) {
        FrameKind state = FrameKind.down;
        StringBuilder sb = new StringBuilder();
        for ( StackTraceElement frame : stackTraceElements ){
            String line = frame.toString();
            if ( line.indexOf( "alravia" ) > -1 ){
                state = FrameKind.content;
            }
            else {
                if ( state == FrameKind.content ){
                    state = FrameKind.up;
                }
            }
            // When includeTail is true, the leading non-matching frames are kept as well. Frames
            // after the first matching run are dropped either way, and later matching frames show
            // again.
            if (( ! includeTail && state == FrameKind.content ) || ( includeTail && state == FrameKind.down ) || ( includeTail && state == FrameKind.content ) ) {
                sb.append("\tat ").append(frame.toString()).append("\n");
            }
        }
        if ( state == FrameKind.up ){
            sb.append("\t...\n");
        }
        return sb.toString();
    }

}
