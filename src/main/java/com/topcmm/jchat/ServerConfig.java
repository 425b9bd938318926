package com.topcmm.jchat;

import unnamed.ChatRecord;
import unnamed.MessageParam;
import unnamed.MessageParams;

/**
 * Server addresses read once from the settings' host element; never changed afterwards.
 */
public final class ServerConfig {

	private final String homePath;
	private final String host;
	private final String primaryHost;
	private final int primaryPort;
	private final String secondaryHost;
	private final int secondaryPort;
	private final String httpHost;
	private final int httpPort;

	/**
	 * host@ip must be set in the settings; the secondary server defaults to the primary one, the HTTP server to
	 * the primary address on port 7080.
	 */
	public ServerConfig(final MessageParams settingsRoot) {
		final MessageParams hostElement = settingsRoot.getChild("host");
		this.homePath = System.getProperty("user.dir");
		this.host = attribute(hostElement, "ip", "").trim();
		this.primaryHost = this.host;
		this.primaryPort = Integer.parseInt(attribute(hostElement, "port", "7070").trim());
		this.secondaryHost = attribute(hostElement, "secondaryIp", this.primaryHost);
		this.secondaryPort = Integer.parseInt(attribute(hostElement, "secondaryPort",
				String.valueOf(this.primaryPort)).trim());
		this.httpHost = attribute(hostElement, "httpIp", this.primaryHost);
		this.httpPort = Integer.parseInt(attribute(hostElement, "httpPort", "7080").trim());
	}

	private static String attribute(final MessageParams element, final String name,
			final String defaultValue) {
		final MessageParam p = element == null ? null : element.get(name);
		return p == null ? defaultValue : p.getValue();
	}

	public String getHomePath() {
		return homePath;
	}

	public String getHost() {
		return host;
	}

	public String getPrimaryHost() {
		return primaryHost;
	}

	public int getPrimaryPort() {
		return primaryPort;
	}

	public String getSecondaryHost() {
		return secondaryHost;
	}

	public int getSecondaryPort() {
		return secondaryPort;
	}

	public String getHttpHost() {
		return httpHost;
	}

	public int getHttpPort() {
		return httpPort;
	}

	/**
	 * Record defaults are the fonts a new ChatRecord holds.
	 */
	public ChatRecord getRecordDefaults() {
		return new ChatRecord();
	}
}
