package unnamed;

public final class DefaultMessageProcessor extends SessionDispatcher {

	/**
	 * Each processor dispatches through its own new DefaultSessionHandler.
	 */
	public DefaultMessageProcessor() {
		
		super(new SessionHandlerFactory());
	}
}
