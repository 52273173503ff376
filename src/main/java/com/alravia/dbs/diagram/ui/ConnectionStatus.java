/*
 * Renderer connection states; only connectedAll and connectedSome report isConnected as true.
 */
package com.alravia.dbs.diagram.ui;

public enum ConnectionStatus {

	reconnecting(false), connectedAll(true), connectedSome(true), dragInProgress(
			false);

	private final boolean connected;

	private ConnectionStatus(boolean connected) {

		this.connected = connected;
	}

	public boolean isConnected() {

		return connected;
	}
}
