package unnamed;

/**
 * Authenticator of the logged-in handlers: the main session of the connection, else any session of it.
 */
public final class DefaultAuthenticator extends AbstractMessageAuthenticator {

	public final ClientSession authenticate(Connection c, MessageParams m) {
		String id = getSessionId(c, m);
		ClientSession session = SessionRegistry.find(id);
		if (session == null)
			session = ConnectionRegistry.lookup(id);
		return validateMessage(session, m, c);
	}
}
