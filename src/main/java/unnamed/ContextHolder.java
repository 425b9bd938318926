package unnamed;

public abstract class ContextHolder extends ContextHolder2
{
	private KeyedRegistry registry = new KeyedRegistry();
	private final ContextHolder3 resources = new ContextHolder3();

	public ContextHolder(BaseAccessControl accessControl)
	{
		super(accessControl);
	}

	/**
	 * Returns the registry created with this holder. It is never replaced, so callers always share
	 * one instance.
	 */
	public final KeyedRegistry getContext2()
	{
		return registry;
	}
	public final EncodedResources getStore() { return resources.getStore(); }
}
