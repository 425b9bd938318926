/*
 * Singleton ChatCommandHandler built once with a DefaultAuthenticator; getInstance always returns
 * that shared object.
 */
package unnamed;

public final class ChannelStateService extends ChatCommandHandler {
	private static final ChannelStateService INSTANCE = new ChannelStateService(new DefaultAuthenticator());

	public static ChannelStateService getInstance() {
		return ChannelStateService.INSTANCE;
	}

	private ChannelStateService(final AbstractMessageAuthenticator context) {
		super(context);
	}
}
