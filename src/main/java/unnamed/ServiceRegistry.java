package unnamed;

/**
 * Service registry
 */
public final class ServiceRegistry extends ServiceContainer {
	private static final ServiceRegistry instance = new ServiceRegistry();

	/**
	 * Get singleton
	 * 
	 * @return the singleton instance of ServiceRegistry
	 */
	public static ServiceRegistry getInstance() {
		return instance;
	}

	/**
	 * Constructor
	 */
	private ServiceRegistry() {
		// Services are registered in this order, each with its own filter.
		register(new ItgdHandler(new InitMessageFilter(), new ChatRepository()));
		register(new LoginService(new InitMessageFilter()));
		register(new ForwardMessageHandler());
	}
}
