/*
 * Timer task that pings the host typed in the editor's host field once typing has paused, and
 * writes the outcome to the ping label. It shares lastKeyTypedTime and lastPingTime with the
 * editor, so each burst of typing is pinged at most once. A result is dropped if a key was typed
 * after its ping began.
 */
package com.alravia.dbs.rdbms.connect.ui;

import java.awt.Color;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.TimerTask;

/**
 *
 * Pings the host and updates a text message on the Editor UI.
 *
 */

class HostPingTask extends TimerTask {
    private Color okColor  =  new Color( 0x18ae14 );
    private Color errorColor  =  new Color( 0xa43904 );

    final ConnectorEditor editor;

    HostPingTask(ConnectorEditor editor) {
        this.editor = editor;
    }

    public void run() {
        final String hostName = editor.hostField.getText();
        // Key typed at 5000 ms: a run at 5800 skips (under 1000 ms), a run at 6100 pings and sets
        // lastPingTime to 6100, and later runs skip until a new key makes lastKeyTypedTime exceed
        // it.
        if ( hostName != null && hostName.length() > 0 && System.currentTimeMillis() - editor.lastKeyTypedTime > 1000 && editor.lastKeyTypedTime > editor.lastPingTime) {
            editor.lastPingTime = System.currentTimeMillis();
            editor.pingLabel.setText(" ");
            try {
                final InetAddress pingAddress = InetAddress.getByName(hostName);
                // Waits up to 2000 ms; a reachable host is reported only if no key was typed since
                // the ping began, and an unreachable one leaves the label blank.
                if (pingAddress != null && pingAddress.isReachable(2000) && editor.lastPingTime >= editor.lastKeyTypedTime) {
                    editor.pingLabel.setText("Ping to host succeeded.");
                    editor.pingLabel.setForeground(okColor);
                }
            } catch (UnknownHostException e) {
                if ( editor.lastPingTime >= editor.lastKeyTypedTime ) {
                    editor.pingLabel.setText("Ups ! Cannot ping this host.");
                    editor.pingLabel.setForeground(errorColor);
                }
            } catch (Exception e) {
                if ( editor.lastPingTime >= editor.lastKeyTypedTime ) {
                    editor.pingLabel.setText(e.toString());
                    editor.pingLabel.setForeground(errorColor);
                }
            }
        }
    }
}
