/*
 * Abstract translator base that gives each instance its own keyed registry and a StoreHolder;
 * getStore delegates to that holder.
 */
package unnamed;

public abstract class ContextHolder extends AccessControlledTranslator
{
	private KeyedRegistry registry = new KeyedRegistry();
	private final StoreHolder resources = new StoreHolder();

	public ContextHolder(BaseAccessControl accessControl)
	{
		super(accessControl);
	}

	public final KeyedRegistry getSectionCache()
	{
		return registry;
	}
	public final EncodedResources getStore() { return resources.getStore(); }
}
