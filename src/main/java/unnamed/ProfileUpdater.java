package unnamed;

/**
 * Drops the stored records that a record query selects.
 */
public final class ProfileUpdater {

	public static void removeRecords(Group g, RecordQuery q) {
		g.getDataManager().remove(q);
	}
}
