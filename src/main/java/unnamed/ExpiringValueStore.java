/*
 * Holds ChannelMember values by key. Reads go to the current snapshot, and each change runs in a
 * compare-and-set retry loop on the held snapshot. evictExpired finds members whose idle time has
 * reached their timeout, either removes them or sets their state to 3, and returns them.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.atomic.AtomicReference;

// Copy-on-write store: every change builds a new snapshot and swaps it in atomically.
public final class ExpiringValueStore<T> {
	/**
	 * Always holds a StateSnapshot; the reference is raw, so each read casts it.
	 */
	private AtomicReference state;

	public ExpiringValueStore() {
		this.state = new AtomicReference();
		this.state.set(new StateSnapshot());
	}

	public final ChannelMember get(final T key) {
		return ((StateSnapshot) this.state.get()).get(key);
	}

	public final Collection values() {
		return ((StateSnapshot) this.state.get()).values();
	}

	public final boolean contains(final T key) {
		return ((StateSnapshot) this.state.get()).contains(key);
	}

	public final void clear() {
		Object currentState = null;
		StateSnapshot nextState = null;
		// If another thread swaps the snapshot between get and compareAndSet, this copy is
		// discarded and rebuilt from the newer one, so no concurrent change is lost.
		do {
			currentState = this.state.get();
			(nextState = new StateSnapshot())
					.copyFrom((StateSnapshot) currentState);
			nextState.clear();
		} while (!this.state.compareAndSet(currentState, nextState));
	}

	public final ChannelMember remove(final T key) {
		Object currentState = null;
		StateSnapshot nextState = null;
		ChannelMember removed = null;
		do {
			currentState = this.state.get();
			(nextState = new StateSnapshot())
					.copyFrom((StateSnapshot) currentState);
			removed = nextState.remove(key);
		} while (!this.state.compareAndSet(currentState, nextState));
		return removed;
	}

	public final boolean put(final T key, final ChannelMember value) {
		Object currentState = null;
		StateSnapshot nextState = null;
		boolean isNew = false;
		do {
			currentState = this.state.get();
			(nextState = new StateSnapshot())
					.copyFrom((StateSnapshot) currentState);
			// Reports what the snapshot's put returned on the attempt that won the swap; earlier
			// failed attempts are discarded.
			isNew = nextState.put(key, value);
		} while (!this.state.compareAndSet(currentState, nextState));
		return isNew;
	}

	public final ArrayList evictExpired(final long now) {
		ArrayList expiredList = new ArrayList();
		Object currentState = null;
		StateSnapshot nextState = null;
		do {
			// Cleared on each retry so the list only holds members from the attempt that won.
			expiredList.clear();
			currentState = this.state.get();
			(nextState = new StateSnapshot())
					.copyFrom((StateSnapshot) currentState);
			ChannelMember[] items = null;
			items = (ChannelMember[]) nextState.values()
					.toArray(new ChannelMember[0]);
			for (int i = 0; i < items.length; ++i) {
				final ChannelMember item;
				// A timeout of 0 or less never expires. Example: timeout 30000, last active 1000
				// and now 31000 give 30000 >= 30000, so the member expires.
				if ((item = items[i]).getTimeout() > 0L) {
					if (now - item.getLastActive() >= item.getTimeout()) {
						// Mode 1 removes the member from the new snapshot; any other mode keeps it
						// and sets its state to 3 instead.
						if (item.getExpiryMode() == 1) {
							nextState.remove(item.getKey());
						} else {
							item.setState(3);
						}
						expiredList.add(item);
					}
				}
			}
		} while (!this.state.compareAndSet(currentState, nextState));
		return expiredList;
	}
}
