package unnamed;

/**
 * One history message entry: id, type and whether it is kept.
 */
public final class HistoryMessage {
	private final String id;
	private final int type;
	private final boolean persistent;

	public HistoryMessage(final String id, final int type, final boolean persistent) {
		this.id = id;
		this.type = type;
		this.persistent = persistent;
	}

	public final String getId() {
		return this.id;
	}

	public final int getType() {
		return this.type;
	}

	public final boolean isPersistent() {
		return this.persistent;
	}
}
