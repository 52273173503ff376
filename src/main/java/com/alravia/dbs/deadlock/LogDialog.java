/*
 * Builds a frame that shows the Logger's in-memory records as coloured text and lets the user
 * toggle TRACE logging, clear the records, close the frame or start a bug report. A Swing Timer
 * polls Logger.getRecords and appends new records to the pane's document, with lastTimestamp
 * marking how far it has read. The constructor builds everything and then shows the frame; the
 * workspace is used only for the bug report.
 */
package com.alravia.dbs.deadlock;

import com.alravia.dbs.dialogs.support.BugReportWorker;
import com.alravia.dbs.diagram.util.swing.SwingUtils;
import com.alravia.dbs.project.ui.frame.Workspace;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.Timer;
import javax.swing.text.BadLocationException;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

public class LogDialog extends JFrame {
    final private static Font MONO_FONT = new Font("Monospaced", Font.PLAIN, 12);
    final private JTextPane logPane = new LogTextPane(this);
    /**
     * Fetched once. Both the timer's inserts and the clear button's removal go through this
     * document.
     */
    final StyledDocument document = logPane.getStyledDocument();
    final JCheckBox sqlCheckBox = new JCheckBox("Log SQL statements");
    final MutableAttributeSet debugStyle = new SimpleAttributeSet();
    final MutableAttributeSet errorStyle = new SimpleAttributeSet();
    final MutableAttributeSet infoStyle = new SimpleAttributeSet();
    /**
     * Millisecond time of the newest record appended so far. Starting at 0 makes the first tick
     * show every record Logger still holds, up to about 200.
     */
    long lastTimestamp = 0;

    public LogDialog(Workspace workspace) {
        super("Log dialog");
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setIconImage( SwingUtils.appIcon);
        logPane.setFont( MONO_FONT);

        StyleConstants.setForeground(errorStyle, new Color(0xB81616));
        StyleConstants.setForeground(infoStyle, new Color(0x110883));
        StyleConstants.setForeground(debugStyle, new Color(0x836208));

        // Opening the dialog resets the failure flag.
        Logger.clearFailure();
        // The checkbox controls Logger's debug flag, which gates TRACE records and is saved in
        // preferences.
        sqlCheckBox.setSelected( Logger.isDebug());
        // The listener is added after setSelected, so the initial state copied from Logger does
        // not call setDebug or rewrite the preference.
        sqlCheckBox.addItemListener( new ItemListener() {
            public void itemStateChanged( ItemEvent e) {
                Logger.setDebug(sqlCheckBox.isSelected());
            }
        });
        JPanel debugPanel = new JPanel( new FlowLayout( FlowLayout.LEFT, 3, 0));
        debugPanel.add( sqlCheckBox);
        JButton clearLogs = new JButton( new AbstractAction("Clear logs") {
            public void actionPerformed( ActionEvent e) {
                // Besides emptying the in-memory list, this also resets Logger's failure flag.
                Logger.clearRecords();
                try {
                    // This clears only the view; lastTimestamp is kept, so cleared records are not
                    // shown again.
                    document.remove(0, document.getLength());
                } catch (BadLocationException e1) {
                    // The error becomes a new record with a later timestamp, so the pane shows it
                    // on the next tick.
                    Logger.logErrorThrowable( e1);
                }
            }
        });
        JButton close = new JButton( new AbstractAction("Close") {
            public void actionPerformed( ActionEvent e) {
                // Disposing fires windowClosed, which is what stops the polling timer.
                dispose();
            }
        });
        JButton reportBug = new JButton( new AbstractAction("Report a bug") {
            public void actionPerformed( ActionEvent e) {
                new BugReportWorker( workspace.getFrame());
            }
        });
        JPanel clearClosePanel = new JPanel( new FlowLayout( FlowLayout.RIGHT, 3, 0));
        JPanel reportPanel = new JPanel( new FlowLayout( FlowLayout.LEFT, 3, 0));
        clearClosePanel.add( clearLogs);
        clearClosePanel.add( close);
        reportPanel.add( reportBug);
        JPanel panel = new JPanel( new BorderLayout( 0, 0));
        // The bug report button sits at the left and clear/close at the right, in one row below
        // the log.
        panel.add( clearClosePanel, BorderLayout.EAST);
        panel.add( reportPanel, BorderLayout.WEST);

        JPanel logPanel = new JPanel( new BorderLayout());
        logPanel.add( new JScrollPane(logPane), BorderLayout.CENTER);
        logPanel.add( debugPanel, BorderLayout.SOUTH);
        logPanel.setBorder( BorderFactory.createCompoundBorder( BorderFactory.createTitledBorder( "Output log"), BorderFactory.createEmptyBorder( 10, 10, 10, 10)));

        JPanel container = new JPanel( new BorderLayout());
        container.add( logPanel, BorderLayout.CENTER);
        container.add( panel, BorderLayout.SOUTH);
        container.setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10));
        getContentPane().add(container);
        // pack() below sizes the frame from this preferred size.
        setPreferredSize(new Dimension(650, 450));
        // Every 700 ms, records newer than the last one shown are appended. Records sharing one
        // millisecond with the previous record are skipped. The timer stops when the dialog is
        // disposed.
        final Timer timer = new Timer( 700, new ActionListener() {
            public void actionPerformed( ActionEvent e) {
                // The for-each loop walks a snapshot of the copy-on-write list. Records added
                // during the loop, such as the one logged in the catch below, wait for the next
                // tick.
                List records = Logger.getRecords();
                for (Object rec : records) {
                    LogRecord record = (LogRecord) rec;
                    // Example: lastTimestamp 1000 and records timed 1000, 1005, 1005, 1010 gives
                    // appends of the first 1005 record and the 1010 record only.
                    if (record.timeMillis > lastTimestamp) {
                        lastTimestamp = record.timeMillis;
                        try {
                            // TRACE and INFO share the info colour. Each case uses continue to go
                            // to the next record.
                            switch (record.level) {
                                // Failures and plain errors get the same red style.
                                case ERROR:
                                case FAILURE:
                                    document.insertString(document.getLength(), record.toString(), errorStyle);
                                    continue;
                                case DEBUG:
                                    document.insertString(document.getLength(), record.toString(), debugStyle);
                                    continue;
                                // Covers INFO and TRACE, plus any level not named above.
                                default:
                                    document.insertString(document.getLength(), record.toString(), infoStyle);
                                    continue;
                            }
                        } catch (BadLocationException e1) {
                            // A failed insert skips only this record; lastTimestamp has already
                            // moved past it, so it is not retried.
                            Logger.logErrorThrowable( e1);
                        }
                    }
                }
            }
        } );
        // Swing timers fire on the event dispatch thread, so the document is changed on that
        // thread.
        timer.start();
        addWindowListener( new WindowAdapter() {
            public void windowClosed( WindowEvent e) {
                timer.stop();
            }
        });
        pack();
        // A null argument centres the frame on the screen.
        setLocationRelativeTo( null );
        setVisible( true );
    }

}
