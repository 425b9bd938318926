package unnamed;

/**
 * Makes new, unloaded groups and holds the current server database context (the one added last).
 */
public final class GroupStore {

	private volatile DatabaseContext context;

	public final Group get(final String name) {
		return ObjectFactory.create(name, name);
	}

	public final void add(final DatabaseContext context) {
		this.context = context;
	}

	/**
	 * The context added last, or null when none was added.
	 */
	public final DatabaseContext getContext() {
		return context;
	}
}
