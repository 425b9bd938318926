package com.topcmm.core.util;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.apache.log4j.Logger;

import unnamed.LogHelper;

/**
 * Process-wide log dispatcher: writes each event to its log4j logger at the event's level, and
 * keeps the groups' log helpers.
 */
public final class LogHub {

	private static final LogHub INSTANCE = new LogHub();

	private final Set<LogHelper> helpers = new CopyOnWriteArraySet<LogHelper>();

	private LogHub() {
	}

	public static LogHub getInstance() {
		return INSTANCE;
	}

	/**
	 * Levels: 0 WARN, 1 INFO, 2 ERROR, 3 DEBUG, any other INFO. Nothing is filtered here.
	 */
	public final void log(final LogEvent e) {
		final Logger logger = e.getSource().getLogger();
		switch (e.getLevel()) {
		case 0:
			logger.warn(e.getMessage());
			break;
		case 2:
			logger.error(e.getMessage());
			break;
		case 3:
			logger.debug(e.getMessage());
			break;
		default:
			logger.info(e.getMessage());
			break;
		}
	}

	public final void register(final LogHelper h) {
		this.helpers.add(h);
	}
}
