package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One side of a conversation: the chat windows one site has open in it, by id.
 */
public final class ChatGroup {

	private final String name;
	private final ConcurrentHashMap windows = new ConcurrentHashMap();

	public ChatGroup(String name) {
		this.name = name;
	}

	public final String getName() {
		return this.name;
	}

	public final void addMember(String id, PairedConnection connection) {
		this.windows.put(id, connection);
	}

	/** Removes the window with this id. */
	public final void remove(String id) {
		this.windows.remove(id);
	}

	public final int size() {
		return this.windows.size();
	}

	public final Iterator connectionIterator() {
		return this.windows.values().iterator();
	}

	/** Drops all windows. */
	public final void reset() {
		this.windows.clear();
	}

	/** Sends p to each window and returns the main sessions of those windows. */
	public final ArrayList members(MessageParams p) {
		ArrayList mains = new ArrayList();
		Iterator it = connectionIterator();
		while (it.hasNext()) {
			PairedConnection window = (PairedConnection) it.next();
			window.sendIfConnected(p);
			if (window.getChannel() != null)
				mains.add(window.getChannel());
		}
		return mains;
	}
}
