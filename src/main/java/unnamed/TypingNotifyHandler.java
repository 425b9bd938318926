/*
 * Forwards a typing notice: for an authenticated, logged-in client it builds a Typing message
 * carrying the sender's name and passes it through the client's pairing toward the user named by
 * the u parameter.
 */
package unnamed;

import org.apache.log4j.Logger;

public class TypingNotifyHandler extends BaseService {
	private static final TypingNotifyHandler instance;

	static {
		Logger.getLogger(TypingNotifyHandler.class);
		instance = new TypingNotifyHandler(new InitMessageFilter());
	}

	/**
	 * Get singleton
	 * 
	 * @return the singleton instance
	 */
	public static TypingNotifyHandler getInstance() {
		return instance;
	}

	/**
	 * Constructor
	 * 
	 * @param filter
	 *            message filter
	 */
	private TypingNotifyHandler(AbstractMessageAuthenticator filter) {
		super(filter);
	}

	public final void handle(Connection session, Object message) {
		ClientSession cs = null;
		MessageParams p = (MessageParams) message;

		if (null == (cs = context.authenticate(session, p))) {
			return;
		}

		if (!cs.isLoggedIn()) {
			return;
		}

		MessageParams np = new MessageParams("Typing");
		np.put("u", cs.getSite().getName());

		String dest = p.get("u").getValue();

		// The session must be a PairedConnection, otherwise this cast throws ClassCastException.
		PairedConnection pc = (PairedConnection) cs;
		pc.getPairing().collectMembers(np, 0, dest, true);
	}
}
