/*
 * Times out one connection that never sent its Init: creating the checker stamps the open time,
 * and a periodic caller passes the current time to checkTimeout. A connection that has left the
 * registry is not touched.
 */
package unnamed;

import org.apache.log4j.Logger;

import com.topcmm.core.util.LogEvent;
import com.topcmm.core.util.LogHub;
import com.topcmm.core.util.LogSource;

/**
 * Closes a connection that stayed pending (no Init) for 20 seconds.
 */
public final class IdleConnectionChecker {

	private static final Logger logger = Logger.getLogger(IdleConnectionChecker.class);

	private static final long TIMEOUT = 20000L;

	private final Connection connection;
	private final long openedAt;

	public IdleConnectionChecker(final Connection connection) {
		this.connection = connection;
		this.openedAt = System.currentTimeMillis();
	}

	public final void checkTimeout(final long now) {
		// Closes only once the 20-second limit is reached, for example opened at 1000 and checked
		// at 21000; the remove result guards the close, so only the caller that takes the
		// connection out of the registry logs and closes it.
		if (now - this.openedAt >= TIMEOUT && ConnectionRegistry.connections.remove(this.connection) != null) {
			LogHub.getInstance().log(new LogEvent(new LogSource(logger), "connection without init, closed [" + this.connection.getAddress() + "]", 2));
			this.connection.close(0);
		}
	}
}
