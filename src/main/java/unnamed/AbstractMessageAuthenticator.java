package unnamed;

import org.apache.log4j.Logger;

/**
 * Finds the session a message comes from; handlers act only on what it returns.
 */
public abstract class AbstractMessageAuthenticator {

	protected static final Logger LOG = Logger.getLogger(AbstractMessageAuthenticator.class);

	public abstract ClientSession authenticate(Connection c, MessageParams m);

	/** The session when it belongs to this connection, else null. */
	protected ClientSession validateMessage(ClientSession s, MessageParams m, Connection c) {
		if (s != null && s.getContext() == c)
			return s;
		return null;
	}

	protected final String getSessionId(Connection c, MessageParams m) {
		return ConnectionRegistry.idOf(c);
	}
}
