package unnamed;

/**
 * Abstract message handler
 */
public abstract class AbstractNoticeHandler extends BaseService {
	/**
	 * Constructor
	 * 
	 * @param filter
	 *            message filter
	 */
	protected AbstractNoticeHandler(AbstractMessageAuthenticator filter) {
		super(filter);
	}

	public final void handle(Connection conn, Object message) {
		MessageParams p = (MessageParams) message;
		ClientSession client = null;

		if (null == (client = context.authenticate(conn, p)))
			return;

		if (!client.isLoggedIn()) {
			ErrorResponder.respond(conn);
			return;
		}

		Group g = client.getSite().getServer();
		if (null == g)
			return;

		// r and to are required; a non-numeric r throws.
		int route = Integer.parseInt(p.get("r").getValue());

		String to = p.get("to").getValue();
		// gn falls back to "general" when missing or blank.
		String gn = "general";

		if (null != p.get("gn")) {
			String s = p.get("gn").getValue().trim();

			if (s.length() > 0) gn = s;
		}

		// / Check group permission here
		RecordQuery query = new RecordQuery();
		// Permission is checked with a query whose site name is the recipient and whose owner name is the
		// sender's name, with type 0.
		query.setSiteName(to);
		query.setOwnerName(client.getSite().getName());
		query.addType(0);

		if (ChatSessionHandler.isPermitted(g, query)) {
			switch (route) {
				// Route 0 queues for the recipient under gn, then echoes to the sender under
				// "general".
				case 0: {
					// / Deliver or queue to the specified user
					sendOrQueue(p, g, null, to, gn, client.getSite().getName(), 0, false);

					// / Deliver to sender
					sendOrQueue(p, g, client, client.getSite().getName(), "general", to, 0, false);
				}
					break;
				// Other routes forward a copy only to an online recipient; otherwise the notice is
				// dropped.
				default: {
					// / Forward to the recipient's clients
					Site u1 = g.getSite(to);
					if (u1 != null)
						u1.pushToClients(p.clone());
				}
					break;
			}
		}
	}

	/**
	 * Prepares a notice for the given user; on success the recipient is
	 * queued, otherwise a failure notice is pushed back to the user.
	 * 
	 * @param g
	 *            group
	 * @param u
	 *            user whose data store is used
	 * @param n
	 *            client session
	 * @param groupName
	 *            group name
	 * @param friendName
	 *            friend name
	 * @param handle
	 *            sender handle
	 * @param service
	 *            service type
	 * @param bySystem
	 *            whether the notice is sent by the system
	 * @return the prepared result, or null
	 */
	public static MessageResult routeMessage(Group g, Site u, ClientSession n, String groupName, String friendName, String handle, int service, boolean bySystem) {
		// Returns null with nothing sent when prepare yields null. Status 0 queues the online
		// recipient; any other status pushes an NF notice back to u.
		MessageTarget mkey = u.getDataStore();

		MessageResult r = MessageUtil.prepare(mkey, groupName, friendName, service, bySystem);

		if (r != null) {
			r.setSender(handle);

			if (r.getStatus() == 0) {
				Site target = g.getSite(r.getUserName());
				if (target != null)
					OfflineQueue.getInstance().add(target, target.getState(), u, true);
			} else {
				MessageParams notice = new MessageParams("NF");
				MessageParams payload = r.getPayload();
				payload.putAll(MessageUtil.buildStatus(g, n, r));

				notice.putAll(payload);
				u.pushToClients(notice);
			}
		}
		return r;
	}

	/**
	 * Send notice to user or queue the notice
	 * 
	 * @param p
	 *            message parameters
	 * @param group
	 *            group
	 * @param sender
	 *            client session
	 * @param to
	 *            user to look up
	 * @param groupName
	 *            group name
	 * @param friendName
	 *            friend name
	 * @param serviceType
	 *            service type
	 * @param enqueued
	 *            flag indicating if enqueued
	 */
	public final void sendOrQueue(MessageParams p, Group group, ClientSession sender, String to, String groupName, String friendName, int serviceType, boolean enqueued) {
		Site u = null;

		// With a sender, the sender's own site is used; otherwise the site named by to.
		if (sender != null)
			u = sender.getSite();
		else
			u = group.getSite(to);

		if (u != null) {
			routeMessage(group, u, sender, groupName, friendName, friendName, serviceType, enqueued);
		} else {
			// An unknown user gets a deferred action stored under to, unless enqueued is set, in
			// which case nothing happens.
			if (!enqueued) {
				MessageTarget mkey = new MessageTarget(group, to);
				DeferredAction r = new DeferredAction(this, group, u, sender, to, "", false, p, mkey, groupName, friendName);
				group.getDataManager().add(to, r);
			}
		}
	}

	/**
	 * Send group notice
	 * 
	 * @param sender
	 *            to whom this message is sent
	 * @param cn
	 *            group name
	 * @param from
	 *            from whom
	 * @param to
	 *            to whom
	 * @param route
	 *            route
	 */
	public final void sendGroupNotice(Site sender, String cn, String from, String to, int route) {
		MessageParams p = new MessageParams(getNoticeType());
		p.put("gn", cn);
		p.put("from", from);
		p.put("to", to);

		// / Send to the user's clients
		Site u = sender;
		MessageParams rp = p.clone();
		// Only the copy carries r.
		rp.put("r", String.valueOf(route));
		u.pushToClients(rp);

		// The pair key uses the sender's endpoint and from at level 0; with no pair, only the
		// sender's clients get the notice.
		String k = ChatPair.buildKey(new Endpoint(sender.getName(), sender.getSessionFlow().getNickname(), sender.getUserLevel()), new Endpoint(from, from, 0));
		ChatPair pair = sender.getServer().getPair(k);
		if (pair != null) pair.collectMembers(rp, 0, sender.getName(), true);
	}

	protected abstract String getNoticeType();
}
