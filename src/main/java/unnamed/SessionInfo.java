package unnamed;

/**
 * Session description of a group for the SI message: the group, its default session name and
 * the online users.
 */
public final class SessionInfo {

	private final Group group;

	public SessionInfo(final Group g) {
		this.group = g;
	}

	/**
	 * The default session name is the group name.
	 */
	public final String getDefaultName() {
		return group.getName();
	}

	/**
	 * &lt;session gn sn [on]/&gt;; "on" is the number of online sites.
	 */
	public final MessageParams toElement(final boolean withCount) {
		final MessageParams session = new MessageParams("session");
		session.put("gn", group.getName());
		session.put("sn", getDefaultName());
		if (withCount) {
			session.put("on", String.valueOf(group.getSiteCount()));
		}
		return session;
	}

	/**
	 * The user element of the online site name with the session name added; null when the site
	 * is not online.
	 */
	public final MessageParams toElement(final String name, final String sessionName,
			final boolean withStatus) {
		final Site site = group.getSite(name);
		if (site == null) {
			return null;
		}
		final MessageParams user = site.createUserRequest();
		user.put("sn", sessionName);
		return user;
	}
}
