/*
 * Process-wide map from string keys to Recipient sessions, shared through static methods and
 * backed by a ConcurrentHashMap.
 */
package unnamed;

import java.util.concurrent.ConcurrentHashMap;

public final class SessionRegistry {
	/**
	 * Registering an existing key replaces the old session; unregister and find return null for
	 * unknown keys, and null keys or values throw.
	 */
	private static ConcurrentHashMap sessions;

	static {
		SessionRegistry.sessions = new ConcurrentHashMap();
	}

	public static void register(final String key, final Recipient session) {
		SessionRegistry.sessions.put(key, session);
	}

	public static Recipient unregister(final String key) {
		return (Recipient) SessionRegistry.sessions.remove(key);
	}

	public static Recipient find(final String key) {
		return (Recipient) SessionRegistry.sessions.get(key);
	}

	/**
	 * Returns a new array holding the values present at the time of the call.
	 */
	public static Recipient[] getAll() {
		return (Recipient[]) SessionRegistry.sessions.values().toArray(
				new Recipient[0]);
	}
}
