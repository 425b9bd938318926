package unnamed;

public final class ContextHolder3 {
	private final EncodedResources store;
	
	public ContextHolder3() {
		this.store = new EncodedResources();
	}

	public final EncodedResources getStore() {
		return this.store;
	}
}
