package unnamed;

/**
 * Block-list rules on a site's default store (one instance, ChatApp.getAccessFilter()).
 */
public final class AccessFilter {

	public static RangeKey keyOf(ChannelMember e) {
		return e.getKey();
	}

	/** True when the store's owner has blocked name. */
	public final boolean isBlocked(SessionTarget store, String name) {
		return store.findEntry(new RangeKey(name, null, null)) != null;
	}

	/** Blocks name: the entry, stored first when there is none. */
	public final ChannelMember block(SessionTarget store, String name) {
		RangeKey key = new RangeKey(name, null, null);
		ChannelMember member = store.findEntry(key);
		if (member == null) {
			member = new ChannelMember(key, name);
			store.storeEntry(key, member);
		}
		return member;
	}

	/** The entry or null; removed (unblocked) when keep is false. */
	public final ChannelMember findMember(SessionTarget store, String name, boolean keep) {
		RangeKey key = new RangeKey(name, null, null);
		return keep ? store.findEntry(key) : store.removeEntry(key);
	}
}
