package unnamed;

/**
 * A friend change for a user who was offline, run at the user's next login.
 */
public final class DeferredAction {

	private final AbstractNoticeHandler handler;
	private final Group group;
	private final Site site;
	private final ClientSession sender;
	private final String to;
	private final String text;
	private final boolean flag;
	private final MessageParams params;
	private final MessageTarget target;
	private final String groupName;
	private final String from;

	public DeferredAction(AbstractNoticeHandler h, Group g, Site site, ClientSession sender, String to, String text, boolean flag,
			MessageParams p, MessageTarget target, String groupName, String from) {
		this.handler = h;
		this.group = g;
		this.site = site;
		this.sender = sender;
		this.to = to;
		this.text = text;
		this.flag = flag;
		this.params = p;
		this.target = target;
		this.groupName = groupName;
		this.from = from;
	}

	/** Applies the change to the site that is now online. */
	public final void run(Site online) {
		AbstractNoticeHandler.routeMessage(this.group, online, this.sender, this.groupName, this.from, this.from, 0, false);
	}
}
