package com.topcmm.core.util;

import org.apache.log4j.Logger;

/**
 * The log4j logger a log event is written to.
 */
public final class LogSource {

	private final Logger logger;

	public LogSource(final Logger logger) {
		this.logger = logger;
	}

	public final Logger getLogger() {
		return this.logger;
	}
}
