/*
 * Singleton PingHandler built once with a DefaultAuthenticator; it adds no behaviour of its own.
 */
package unnamed;

public final class PresenceService extends PingHandler {
	private static final PresenceService INSTANCE = new PresenceService(new DefaultAuthenticator());

	public static PresenceService getInstance() {
		return PresenceService.INSTANCE;
	}

	private PresenceService(final AbstractMessageAuthenticator context) {
		super(context);
	}
}
