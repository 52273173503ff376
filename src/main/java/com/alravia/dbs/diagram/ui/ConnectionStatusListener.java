/*
 * Receives connection status updates; DiagramScrollPanel registers one on the renderer.
 */
package com.alravia.dbs.diagram.ui;

public interface ConnectionStatusListener {

	void onStatusChanged(ConnectionStatus connectionStatus);
}
