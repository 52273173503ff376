/*
 * Loads encoded text lines from the messages.enc resource once, when the class initializes,
 * decoding each non-empty line with MessageDecoder; getMessage then looks messages up by
 * zero-based line index.
 */
package com.alravia.dbs.project.xml;

import com.alravia.dbs.deadlock.Logger;
import com.alravia.dbs.project.ui.frame.ProjectFrame;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class ProjectMessages {

    private final static String[] messages;

    static {

        List l = new ArrayList();

        try {
            // Resolved relative to ProjectFrame's package; a missing resource leaves the list
            // empty.
            InputStream is = ProjectFrame.class.getResourceAsStream("resources/messages.enc");
            if (is != null) {

                String msg;

                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                while ((msg = reader.readLine()) != null) {
                    if (msg.length() > 0) {
                        l.add(MessageDecoder.decode(msg));
                    } else {
                        // Blank lines stay as empty entries so later ids keep matching their line
                        // positions.
                        l.add("");
                    }
                }
                reader.close();
            }

        } catch (Exception e) {
            Logger.logFailure(e);
        } finally {
            // Assigning in finally sets the final array even when reading fails, keeping the lines
            // read before the failure.
            messages = (String[]) l.toArray(new String[l.size()]);
        }

    }

    /**
     * An empty array gives the not-initiated text; ids below zero or past the end give the
     * wrong-message text.
     */
    public static String getMessage(int msgId) {
        if (messages.length == 0) {
            return "Application messages were not initiated.";
        }
        if (msgId >= 0 && msgId < messages.length) {
            return messages[msgId];
        }
        return "Wrong application message.";
    }

}
