package unnamed;

/**
 * One member of a conversation: name, nickname and user level.
 */
public final class Endpoint implements Comparable {

	private final String name;
	private final String nickName;
	private final int level;

	public Endpoint(String name, String nickName, int level) {
		this.name = name;
		this.nickName = nickName;
		this.level = level;
	}

	public final String getName() {
		return this.name;
	}

	public final String getNickName() {
		return this.nickName;
	}

	public final int getLevel() {
		return this.level;
	}

	/** By lower-cased name, then by level. */
	public final int compareTo(Object o) {
		Endpoint other = (Endpoint) o;
		int result = this.name.toLowerCase().compareTo(other.name.toLowerCase());
		if (result != 0)
			return result;
		return this.level < other.level ? -1 : (this.level == other.level ? 0 : 1);
	}
}
