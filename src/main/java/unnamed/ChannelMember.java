package unnamed;

/**
 * A stored block-list entry, also used for a member of a group.
 */
public class ChannelMember {

	private final RangeKey key;
	private final String name;
	private volatile int state;
	private final int expiryMode;
	private final long lastActive;
	private final long timeout;

	public ChannelMember(RangeKey key, String name) {
		this(key, name, 0, 0, System.currentTimeMillis(), 0);
	}

	public ChannelMember(RangeKey key, String name, int state, int expiryMode, long lastActive, long timeout) {
		this.key = key;
		this.name = name;
		this.state = state;
		this.expiryMode = expiryMode;
		this.lastActive = lastActive;
		this.timeout = timeout;
	}

	public final RangeKey getKey() {
		return this.key;
	}

	public final String getName() {
		return this.name;
	}

	public final void setState(int state) {
		this.state = state;
	}

	public final int getState() {
		return this.state;
	}

	public final long getLastActive() {
		return this.lastActive;
	}

	/** Milliseconds; 0 or less never expires. */
	public final long getTimeout() {
		return this.timeout;
	}

	/** 1 removes the entry when it expires, any other value keeps it with state 3. */
	public final int getExpiryMode() {
		return this.expiryMode;
	}
}
