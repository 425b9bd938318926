/*
 * Stores members in a two-level map: the outer HashMap groups them by the key's name, and each
 * TreeMap orders the keys under that name. Every key must be a RangeKey; any other key fails with
 * ClassCastException. remove drops a name once its last key is gone, so no empty TreeMap lingers.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * One state of an ExpiringValueStore: entries by lower-cased name, then by range key.
 */
public final class StateSnapshot {

	private final HashMap<String, TreeMap<RangeKey, ChannelMember>> entries = new HashMap<String, TreeMap<RangeKey, ChannelMember>>();

	public final ChannelMember get(Object key) {
		RangeKey k = (RangeKey) key;
		TreeMap<RangeKey, ChannelMember> byRange = this.entries.get(k.getName());
		return byRange == null ? null : byRange.get(k);
	}

	/** True when nothing was replaced. */
	public final boolean put(Object key, ChannelMember v) {
		RangeKey k = (RangeKey) key;
		TreeMap<RangeKey, ChannelMember> byRange = this.entries.get(k.getName());
		if (byRange == null) {
			byRange = new TreeMap<RangeKey, ChannelMember>();
			this.entries.put(k.getName(), byRange);
		}
		// Also true when the old value was null; the new value replaces it in either case.
		return byRange.put(k, v) == null;
	}

	public final ChannelMember remove(Object key) {
		RangeKey k = (RangeKey) key;
		TreeMap<RangeKey, ChannelMember> byRange = this.entries.get(k.getName());
		if (byRange == null)
			return null;
		ChannelMember removed = byRange.remove(k);
		if (byRange.isEmpty())
			this.entries.remove(k.getName());
		return removed;
	}

	public final boolean contains(Object key) {
		// A key mapped to null counts as absent.
		return get(key) != null;
	}

	/** A new list of all entries. */
	public final Collection values() {
		ArrayList all = new ArrayList();
		Iterator<TreeMap<RangeKey, ChannelMember>> it = this.entries.values().iterator();
		// Entries follow each TreeMap's order within a name; the order of the names is the
		// HashMap's.
		while (it.hasNext())
			all.addAll(it.next().values());
		return all;
	}

	public final void clear() {
		this.entries.clear();
	}

	/** Copies the maps of o; the entries themselves are shared. */
	public final void copyFrom(StateSnapshot o) {
		// Names held here that o lacks are left in place, so call clear first for an exact copy.
		Iterator<String> it = o.entries.keySet().iterator();
		while (it.hasNext()) {
			String name = it.next();
			this.entries.put(name, new TreeMap<RangeKey, ChannelMember>(o.entries.get(name)));
		}
	}
}
