/*
 * MINA ExceptionMonitor whose exceptionCaught logs only the cause's string form, not its stack
 * trace, and then ends the JVM.
 */
package unnamed;

import org.apache.mina.common.ExceptionMonitor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logs uncaught exceptions and terminates the process.
 */
public class ExceptionLogger extends ExceptionMonitor {

	private static final Logger log = LoggerFactory.getLogger(ExceptionLogger.class);

	public void exceptionCaught(Throwable cause) {
		log.error("uncaught exception: " + cause);
		// Exit status 1 signals failure; no code after this call runs.
		System.exit(1);
	}
}
