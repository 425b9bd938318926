package com.topcmm.jchat;

/**
 * Run state of the server that the SVR message controls; the mode is ChatApp.mode.
 */
public final class ServerRuntime {

	private volatile boolean running = true;

	public ServerRuntime getState() {
		return this;
	}

	public boolean isRunning() {
		return running;
	}

	public void setRunning(final boolean running) {
		this.running = running;
	}

	public int getMode() {
		return ChatApp.mode;
	}

	public void setMode(final int mode) {
		ChatApp.mode = mode;
	}

	public void reset() {
		this.running = true;
	}
}
