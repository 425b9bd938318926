package unnamed;

import java.util.Map;

/**
 * Client counts of a group (online, sessions, guests, members, verified), refreshed by the
 * periodic cleanup task.
 */
public final class GroupStatistics {

	private final Group group;

	public GroupStatistics(final Group g) {
		this.group = g;
	}

	public final Group getGroup() {
		return group;
	}

	/**
	 * Rebuilds the group's client stats: sites online, main sessions of all sites, and sites of
	 * level 1 (guests), 0 (members) and 5 (verified).
	 */
	public final void refresh() {
		final Site[] sites = group.getSites();
		int sessions = 0;
		int guests = 0;
		int members = 0;
		int verified = 0;
		for (int i = 0; i < sites.length; i++) {
			sessions += sites[i].getSessions().length;
			final int level = sites[i].getUserLevel();
			if (level == 1) {
				guests++;
			} else if (level == 0) {
				members++;
			} else if (level == 5) {
				verified++;
			}
		}
		group.clearStatistics();
		final Map stats = group.getClientStats();
		stats.put("online", Integer.valueOf(sites.length));
		stats.put("sessions", Integer.valueOf(sessions));
		stats.put("guests", Integer.valueOf(guests));
		stats.put("members", Integer.valueOf(members));
		stats.put("verified", Integer.valueOf(verified));
	}

	/**
	 * Writes the current counts as one group log line.
	 */
	public static void save(final GroupStatistics s) {
		s.getGroup().log("statistics " + s.getGroup().getClientStats());
	}
}
