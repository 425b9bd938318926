package unnamed;

/**
 * A member every user of the group is befriended with; the name is lower case.
 */
public final class PredefinedFriend {
	private final String name;

	public PredefinedFriend(final String lowerCaseName) {
		this.name = lowerCaseName;
	}

	public final String getName() {
		return this.name;
	}
}
