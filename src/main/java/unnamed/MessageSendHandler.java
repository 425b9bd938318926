/*
 * Handles a chat message from an authenticated, logged-in client: it works out the type, checks
 * the group's permission for it, word-filters text, stamps sender details on a copy and delivers
 * it through the client's pairing. Delivery files history records on both sides, pushes an NMSG
 * notice to recipient sessions, keeps history for an absent recipient and logs text messages when
 * the group's log is enabled.
 */
package unnamed;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Pattern;

import com.topcmm.core.util.LogEvent;
import com.topcmm.core.util.LogHub;
import com.topcmm.core.util.LogSource;

/**
 * Message send handler
 */
public final class MessageSendHandler extends BaseService {
	private static final MessageSendHandler instance = new MessageSendHandler(
			new InitMessageFilter());

	/**
	 * Get singleton
	 * 
	 * @return the singleton instance
	 */
	public static MessageSendHandler getInstance() {
		return instance;
	}

	/**
	 * Constructor
	 * 
	 * @param filter
	 *            message filter
	 */
	private MessageSendHandler(AbstractMessageAuthenticator filter) {
		super(filter);
	}

	public final void handle(Connection session, Object message) {
		ClientSession cs = null;
		MessageParams params = (MessageParams) message;

		if (null == (cs = context.authenticate(session, params))) {
			return;
		}
		if (!cs.isLoggedIn()) {
			return;
		}
		Group g = cs.getSite().getServer();

		MessageParams mp = params;
		// Type is tp when present, else 1 if a video parameter exists, else 0; for example,
		// neither key gives 0, plain text. A non-numeric tp throws NumberFormatException.
		int msgType = null != mp.get("tp") ? Integer.parseInt(mp.get("tp").getValue()) : mp.get("video") != null ? 1 : 0;
		Group group = g;
		boolean pass = true;

		// Type 1 needs video permission and type 2 text permission; type 0 and other values pass.
		if (msgType == 1 && !group.getVideoPermission().isAllowed())
			pass = false;
		else if (msgType == 2 && !group.getTextPermission().isAllowed())
			pass = false;

		if (pass) {
			String msgContent = params.get("msg").getValue();
			long timeStamp = System.currentTimeMillis();

			// / deliver to recipient
			MessageParams fmp = params.clone();

			// / Apply content filter only for text messages
			if (msgType == 0 && msgContent.length() > 0) {
				// Content arrives URL-encoded: the copy gets the decoded, filtered and re-encoded
				// text, while msgContent keeps the decoded unfiltered text for the log. A decoding
				// failure yields an empty string.
				msgContent = urlDecode(msgContent, "UTF-8");
				fmp.put("msg", urlEncode(filterMessage(msgContent, group), "UTF-8"));
			}
			fmp.put("ct", String.valueOf(timeStamp));
			fmp.put("owner_uid", cs.getSite().getName());
			fmp.put("fromnkn", cs.getSite().getSessionFlow().getNickname());
			fmp.put("fromulv", String.valueOf(cs.getSite().getUserLevel()));

			deliverMessage(cs, msgType, msgContent, fmp);
		} else
			LogHub.getInstance().log(
					new LogEvent(new LogSource(LOG), g.getName() + " group don't has the permission to send this type message: " + msgType,
							2));

	}

	/**
	 * Records the message in both histories, delivers it to the recipient's
	 * sessions and logs it.
	 */
	private void deliverMessage(ClientSession sender, int msgType, String content, MessageParams params) {
		// find recipient
		PairedConnection pc = (PairedConnection) sender;
		// The sender must be a PairedConnection; the pairing's other endpoint is the recipient.
		ChatPair pair = pc.getPairing();
		Endpoint recipient = pair.getOther(sender.getSite().getName());

		long timeStamp = System.currentTimeMillis();
		// mr goes into the sender's pending history under the recipient's key; imr is filed for
		// the recipient, and its type becomes 2 when the pairing returns members.
		HistoryRecord mr = new HistoryRecord(0, sender.getServer().getId(), timeStamp, recipient.getName(), recipient.getLevel(), sender.getSite()
				.getName(), sender.getSite().getUserLevel(), 2, params);

		HistoryRecord imr = new HistoryRecord(0, sender.getServer().getId(), timeStamp, sender.getSite().getName(), sender.getSite().getUserLevel(),
				recipient.getName(), recipient.getLevel(), 1, params);

		// / Put out record into message history
		sender.getSite().addPendingHistory(Group.makeKey(recipient.getName(), recipient.getLevel()), mr);
		// If the pairing is muted, nothing is delivered or stored for the recipient, yet a text
		// message is still logged below.
		Site recipientUser = null;

		// / Check user mute state first
		if (pair.isNotMuted()) {
			// first, check if other is in the same site
			ArrayList selfMembers = pc.getPairing().collectMembers(params, 0, recipient.getName(), true);
			if (selfMembers.size() > 0) {
				imr.setType(2);
				recipientUser = ((Recipient) selfMembers.get(0)).getSite();
			} else {
				Group g = sender.getServer();
				String mkey = recipient.getName();
				recipientUser = g.getSite(mkey);
				// Without pairing members, the site is looked up by name and dropped when its
				// level group differs from the recipient's level group.
				if (recipientUser != null && Group.toLevelGroup(recipientUser.getUserLevel()) != Group.toLevelGroup(recipient.getLevel()))
					recipientUser = null;
			}

			// With no recipient site, only a text message to a recipient whose level is not 1 is
			// kept in the sender's history.
			if (recipientUser != null) {
				recipientUser.addPendingHistory(Group.makeKey(sender.getSite().getName(), sender.getSite().getUserLevel()), imr);
				Recipient[] recps = recipientUser.getSessions();

				MessageParams rp = new MessageParams("NMSG");

				rp.put("un", sender.getSite().getName());
				rp.putAll(params);

				// / Deliver to recipient in the list
				for (int i = 0; i < recps.length; i++) {
					Recipient recp = recps[i];

					// Sessions returned by collectMembers are skipped; the rest get the record
					// and, if connected, the NMSG notice with the sender name and the message
					// params.
					if (selfMembers.contains(recp))
						continue;

					recp.deliverRecord(imr);
					recp.sendIfConnected(rp);
				}
			} else {
				// / pending for offline user
				if (msgType == 0 && recipient.getLevel() != 1)
					sender.getSite().addHistory(recipient.getName(), imr);
			}
		}

		// / Log message
		Group group = sender.getServer();
		if (msgType == 0 && group.getMessageLogSettings().isEnabled()) {
			Group g = sender.getServer();
			long t = timeStamp;
			String msg = content;
			Endpoint r = recipient;
			Site u = recipientUser;
			ClientSession s = sender;

			String f = s.getSite().getName();
			// Recipient fields come from the live site when one was found, else from the pairing
			// endpoint with an empty IP list.
			String rn = (u == null ? r.getName() : u.getName());
			String fn = s.getSite().getSessionFlow().getNickname();
			String _rn = (u == null ? r.getNickName() : u.getSessionFlow().getNickname());
			String ua = s.getIp();
			String ip = (u == null ? "" : u.getIpList());
			int lv = (u == null ? r.getLevel() : u.getUserLevel());

			MessageLogEntry entry = new MessageLogEntry(g.getId(), g.getName(), t, f, fn, ua, s.getSite().getUserLevel(), r.getName(), _rn, ip, lv, msg, g
					.getDateFormatter());
			g.getLogHelper().add(Group.makeKey(s.getSite().getName(), s.getSite().getUserLevel()), Group.makeKey(rn, lv), entry);
		}
	}

	/**
	 * Filter message content
	 * 
	 * @param content
	 *            message content
	 * @param group
	 *            group
	 * @return filtered content
	 */
	private static String filterMessage(String content, Group group) {
		String rs = content;
		String replacement = group.getWordFilter().getReplacement();

		try {
			Iterator patterns = group.getWordFilter().getPatterns();
			while (patterns.hasNext()) {
				Pattern p = (Pattern) patterns.next();
				rs = p.matcher(rs).replaceAll(replacement);

				// Patterns apply in turn, each replacing all matches; the loop stops once the
				// whole text equals the replacement, and any exception returns the unfiltered
				// content.
				if (rs.equals(replacement)) {
					break;
				}
			}
		} catch (Exception pe) {
			rs = content;
		}

		return rs;
	}

	private static String urlDecode(String content, String charset) {
		String rs = "";

		try {
			rs = URLDecoder.decode(content, charset);
		} catch (Exception e) {
			rs = "";
		}
		return rs;
	}

	private static String urlEncode(String content, String charset) {
		String rs = "";

		try {
			rs = URLEncoder.encode(content, charset);
			// URLEncoder writes spaces as + and a literal plus as %2B, so this swap changes only
			// spaces. Any failure yields an empty string.
			rs = rs.replaceAll("\\+", "%20");
		} catch (Exception e) {
			rs = "";
		}
		return rs;
	}
}
