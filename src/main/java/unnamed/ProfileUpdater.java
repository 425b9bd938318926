package unnamed;

/**
 * Drops the stored records that a record query selects.
 */
public final class ProfileUpdater {

	public static void update(Group g, UserProfile2 q) {
		g.getDataManager().remove(q);
	}
}
