/*
 * Builds one EncodedResources up front and returns that same instance on every call.
 */
package unnamed;

public final class StoreHolder {
	private final EncodedResources store;
	
	public StoreHolder() {
		this.store = new EncodedResources();
	}

	public final EncodedResources getStore() {
		return this.store;
	}
}
