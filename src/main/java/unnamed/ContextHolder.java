package unnamed;

public abstract class ContextHolder extends ContextHolder2
{
	private KeyedRegistry registry = new KeyedRegistry();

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
}
