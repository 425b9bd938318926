package com.topcmm.core.util;

/**
 * One log line: where it goes, its text and its level (0 WARN, 1 INFO, 2 ERROR, 3 DEBUG).
 */
public final class LogEvent {

	private final LogSource source;
	private final String message;
	private final int level;

	public LogEvent(final LogSource source, final String message, final int level) {
		this.source = source;
		this.message = message;
		this.level = level;
	}

	public final LogSource getSource() {
		return this.source;
	}

	public final String getMessage() {
		return this.message;
	}

	public final int getLevel() {
		return this.level;
	}
}
