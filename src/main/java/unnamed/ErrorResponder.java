package unnamed;

/**
 * Ends sessions: drops a connection's session from the registries, its site and its windows, then closes it.
 */
public final class ErrorResponder {

	public static final MessageParams ERROR_DUPLICATE_SESSION = errorParams(1);
	public static final MessageParams ERROR_LIMIT_REACHED = errorParams(2);

	private static MessageParams errorParams(int r) {
		MessageParams p = new MessageParams("ERR");
		p.put("r", String.valueOf(r));
		return p;
	}

	/**
	 * Ends the session of the connection; a second call finds nothing and only closes. With skipPeers
	 * the windows of a main session are left open.
	 */
	public static void disconnect(Connection c, boolean closeTransport, boolean skipPeers) {
		ConnectionRegistry.connections.remove(c);
		String id = ConnectionRegistry.idOf(c);
		// a main session is in both registers under the same id
		Recipient session = ConnectionRegistry.unregister(id);
		SessionRegistry.unregister(id);
		if (session != null) {
			PairedConnection[] windows = session.getConnections();
			Site site = session.getSite();
			session.onClose(skipPeers);
			// the windows close while the site still has its name (their pairs are keyed by it)
			if (!skipPeers) {
				for (int i = 0; i < windows.length; i++)
					disconnect(windows[i].getContext(), true, true);
			}
			if (site != null) {
				site.removeSession(session.getRemoteId());
				site.reset();
			}
		}
		if (closeTransport && c.isConnected())
			c.close(0);
	}

	public static void respond(Connection c) {
		disconnect(c, true, false);
	}

	/** Ends every session of the site. */
	public static void respond(Site s) {
		Recipient[] sessions = s.getSessions();
		for (int i = 0; i < sessions.length; i++)
			respond(sessions[i].getContext());
	}
}
