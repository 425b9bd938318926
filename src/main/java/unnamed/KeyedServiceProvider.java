/*
 * Singleton notice handler that uses an InitMessageFilter as its authenticator; its only
 * specialisation is the notice type string it reports.
 */
package unnamed;

public final class KeyedServiceProvider extends AbstractNoticeHandler {
	private static final KeyedServiceProvider INSTANCE = new KeyedServiceProvider(new InitMessageFilter());

	public static KeyedServiceProvider getInstance() {
		return KeyedServiceProvider.INSTANCE;
	}

	private KeyedServiceProvider(final AbstractMessageAuthenticator context) {
		super(context);
	}

	@Override
	protected final String getNoticeType() {
		return "CRQFLTWD";
	}
}
