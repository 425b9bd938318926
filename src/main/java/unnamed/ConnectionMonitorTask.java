/*
 * Periodic task, named MonitorConnectionTask and constructed with a 20000L argument, that asks
 * each registered connection checker to check its timeout.
 */
package unnamed;

public final class ConnectionMonitorTask extends PeriodicTask {
	public ConnectionMonitorTask() {
		super("MonitorConnectionTask", 20000L);
	}

	@Override
	public final void run() {
		// Copies the registry's values into an array first, so the loop walks a fixed snapshot
		// with one shared current time.
		final IdleConnectionChecker[] checkers = ConnectionRegistry.connections
				.values().toArray(new IdleConnectionChecker[0]);
		final long now = System.currentTimeMillis();
		for (int i = 0; i < checkers.length; ++i) {
			checkers[i].checkTimeout(now);
		}
	}
}
