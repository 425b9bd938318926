package unnamed;

/**
 * A snapshot of a site's status: group, site, state, IPs, locations, time and a note. With a
 * session given, the IP and location are that session's.
 */
public final class StatusRecord {

	private final String groupName;
	private final String siteName;
	private final int state;
	private final String ipList;
	private final String countryList;
	private final long time;
	private final String note;

	public StatusRecord(final Group g, final Site s, final ClientSession session,
			final String note) {
		this.groupName = g.getName();
		this.siteName = s.getName();
		this.state = s.getState();
		this.ipList = session == null ? s.getIpList() : session.getIp();
		this.countryList = session == null ? s.getCountryList() : session.getLocation();
		this.time = System.currentTimeMillis();
		this.note = note;
	}

	public final String getGroupName() {
		return groupName;
	}

	public final String getSiteName() {
		return siteName;
	}

	public final int getState() {
		return state;
	}

	public final String getIpList() {
		return ipList;
	}

	public final String getCountryList() {
		return countryList;
	}

	public final long getTime() {
		return time;
	}

	public final String getNote() {
		return note;
	}
}
