package unnamed;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the latest status record per site name of a group.
 */
public final class StatusRecorder {

	private final Group group;
	private final ConcurrentHashMap records = new ConcurrentHashMap();

	public StatusRecorder(final Group g) {
		this.group = g;
	}

	/**
	 * A later record for the same name replaces the earlier one.
	 */
	public final void record(final String siteName, final StatusRecord r) {
		records.put(siteName, r);
	}

	/**
	 * The record key is the group's site key.
	 */
	public final String getEncryptionKey() {
		return group.getSiteKey();
	}
}
