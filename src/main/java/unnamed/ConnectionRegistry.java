package unnamed;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide registers: the pending connections (no Init yet) and the sessions by id.
 */
public final class ConnectionRegistry {

	/**
	 * Pending connections: Connection to its IdleConnectionChecker.
	 */
	public static final ConcurrentHashMap<Connection, IdleConnectionChecker> connections = new ConcurrentHashMap<Connection, IdleConnectionChecker>();

	private static final ConcurrentHashMap<String, PairedConnection> sessions = new ConcurrentHashMap<String, PairedConnection>();

	private ConnectionRegistry() {
	}

	public static void register(final String id, final PairedConnection session) {
		sessions.put(id, session);
	}

	public static PairedConnection unregister(final String id) {
		return sessions.remove(id);
	}

	public static PairedConnection lookup(final String id) {
		return sessions.get(id);
	}

	/**
	 * A copy: later changes of the register are not reflected in it.
	 */
	public static PairedConnection[] getSessions() {
		return sessions.values().toArray(new PairedConnection[0]);
	}

	/**
	 * The session id of a connection: its MINA session id as text.
	 */
	public static String idOf(final Connection c) {
		return String.valueOf(c.getIoSession().getId());
	}
}
