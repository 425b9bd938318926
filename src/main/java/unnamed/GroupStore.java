package unnamed;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Makes new, unloaded groups and keeps the server database contexts; the newest one is current.
 */
public final class GroupStore {

	private final CopyOnWriteArrayList contexts = new CopyOnWriteArrayList();

	public final Group get(final String name) {
		return ObjectFactory.create(name, name);
	}

	public final void add(final DatabaseContext context) {
		contexts.add(context);
	}

	/**
	 * The context added last, or null when none was added.
	 */
	public final DatabaseContext getContext() {
		final Object[] all = contexts.toArray();
		return all.length == 0 ? null : (DatabaseContext) all[all.length - 1];
	}
}
