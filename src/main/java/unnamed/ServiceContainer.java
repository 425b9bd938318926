package unnamed;

import java.util.ArrayList;

/**
 * An ordered chain of services. A message enters at the first one; each forwards to the next.
 */
public abstract class ServiceContainer implements Handler {
	private final ArrayList services = new ArrayList();

	protected final void register(Handler s) {
		if (!this.services.isEmpty()) {
			((AbstractService) this.services.get(this.services.size() - 1)).setNext(s);
		}
		this.services.add(s);
	}

	public void handle(Connection c, Object m) {
		((Handler) this.services.get(0)).handle(c, m);
	}
}
