package unnamed;

public final class DefaultMessageProcessor extends SessionDispatcher {

	/**
	 * Each processor dispatches through its own new SessionHandlerFactory.
	 */
	public DefaultMessageProcessor() {
		
		super(new SessionHandlerFactory());
	}
}
