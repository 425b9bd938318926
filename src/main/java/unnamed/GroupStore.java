package unnamed;

/**
 * Makes new, unloaded groups and holds the current server database context.
 */
public final class GroupStore {

	private volatile DatabaseContext context;

	public final Group createGroup(final String name) {
		return ObjectFactory.create(name, name);
	}

	public final void setContext(final DatabaseContext context) {
		this.context = context;
	}

	/**
	 * The context set last, or null when none was set.
	 */
	public final DatabaseContext getContext() {
		return context;
	}
}
