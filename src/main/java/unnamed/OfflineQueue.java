package unnamed;

import java.util.Iterator;

/**
 * Presence notices of a site and the delivery of what waited for a user while offline.
 */
public final class OfflineQueue {

	private static final OfflineQueue INSTANCE = new OfflineQueue();

	public static OfflineQueue getInstance() {
		return INSTANCE;
	}

	/** The site's u element with st replaced. */
	private static MessageParams presence(Site s, int st) {
		MessageParams p = s.createUserRequest();
		p.put("st", String.valueOf(st));
		return p;
	}

	private static void send(Site to, MessageParams p, boolean withWindows) {
		if (withWindows)
			to.notifyClientsFirst(p);
		else
			to.pushToClients(p);
	}

	/** Presence of s to its friends. */
	public final void offer(Site s, int st, boolean toFriends) {
		if (toFriends)
			s.refreshLinked(presence(s, st));
	}

	/** Presence of s to the online site target. */
	public final void enqueue(Group g, Site s, int st, String target, boolean withWindows) {
		add(s, st, g.getSite(target), withWindows);
	}

	/** Presence of about to the site to. */
	public final void add(Site about, int st, Site to, boolean withWindows) {
		if (to != null)
			send(to, presence(about, st), withWindows);
	}

	/**
	 * Runs the friend changes deferred for s and, with notify, sends one NMSG per peer whose pending
	 * history ends unread. An empty key does nothing.
	 */
	public final void deliver(Site s, String key, boolean notify) {
		if (key == null || key.length() == 0)
			return;
		Iterator it = s.getServer().getDataManager().take(s.getName()).iterator();
		while (it.hasNext())
			((DeferredAction) it.next()).run(s);
		if (notify) {
			Iterator keys = s.pendingKeyIterator();
			while (keys.hasNext()) {
				String pendingKey = (String) keys.next();
				RecordList list = s.getPendingHistory(pendingKey);
				if (list == null || list.getList().size() == 0)
					continue;
				HistoryRecord last = (HistoryRecord) list.getList().get(list.getList().size() - 1);
				// unread = the peer's last message came as a notice (type 1), not in a window or as an own copy (type 2)
				if (last.getType() != 1)
					continue;
				MessageParams p = new MessageParams("NMSG");
				p.put("un", Group.ownerName(pendingKey));
				Iterator attributes = last.getContent().getParams().iterator();
				while (attributes.hasNext()) {
					MessageParam a = (MessageParam) attributes.next();
					p.put(a.getName(), a.getValue());
				}
				s.pushToClients(p);
			}
		}
	}
}
