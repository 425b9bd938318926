/*
 * A DatabasePool built from a ConfigurableService that adds nothing to its superclass.
 */
package unnamed;

public final class ServerSessionWrapper extends DatabasePool {
	public ServerSessionWrapper(ConfigurableService service) {
		super( service);
	}
}
