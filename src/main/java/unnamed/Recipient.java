package unnamed;

import java.util.concurrent.ConcurrentHashMap;

/**
 * A chat session that owns chat windows: the windows opened from it are kept by key.
 */
public abstract class Recipient extends ClientSession {

	/*--- chat windows of this session, by key */
	private final ConcurrentHashMap connections = new ConcurrentHashMap();
	/*--- profiles of the last search */
	private UserProfile[] profiles = new UserProfile[0];

	protected Recipient(String id, int kind, Group g) {
		super(id, kind, g);
	}

	public abstract ChatPair getPairing();

	public abstract void setPairing(ChatPair pairing);

	/** Takes a window in: it joins this session's site and its pair's side; the hand-over slot is emptied. */
	public final void register(String key, PairedConnection pc) {
		this.connections.put(key, pc);
		pc.setSite(getSite());
		pc.getPairing().addMember(getSite().getName(), key, pc);
		setPairing(null);
	}

	/** Removes the window with this key. */
	public final void unregister(String key) {
		this.connections.remove(key);
	}

	public final PairedConnection[] getConnections() {
		return (PairedConnection[]) this.connections.values().toArray(new PairedConnection[0]);
	}

	public final UserProfile[] getProfiles() {
		return this.profiles;
	}

	public final void setProfiles(UserProfile[] profiles) {
		this.profiles = profiles;
	}

	/** Sends the message to each window. */
	public final void sendRecord(MessageParams p) {
		PairedConnection[] windows = getConnections();
		for (int i = 0; i < windows.length; i++)
			windows[i].sendIfConnected(p);
	}

	/** Keeps the record on the site, under the name of its peer. */
	public final void deliverRecord(HistoryRecord r) {
		getSite().addRecord(r.getSiteName(), r);
	}
}
