package unnamed;

/**
 * Periodic clean-up of a group's sites: expired block entries and removed friend entries.
 */
public final class GroupMaintenance {

	private GroupMaintenance() {
	}

	/**
	 * Evicts the expired entries of every site's block list.
	 */
	public static void cleanUp(final Group g) {
		final long now = System.currentTimeMillis();
		final Site[] sites = g.getSites();
		for (int i = 0; i < sites.length; i++) {
			sites[i].getDefaultStore().getStore().evictExpired(now);
		}
	}

	/**
	 * Takes the entries of status 3 (removed but kept) out of every site's friend rooms.
	 */
	public static void compact(final Group g) {
		final Site[] sites = g.getSites();
		for (int i = 0; i < sites.length; i++) {
			final ChatRoom[] rooms = sites[i].getDataStore().getRooms();
			for (int j = 0; j < rooms.length; j++) {
				final MessageResult[] members = rooms[j].getMembers();
				for (int k = 0; k < members.length; k++) {
					if (members[k].getStatus() == 3) {
						rooms[j].removeMember(members[k]);
					}
				}
			}
		}
	}
}
