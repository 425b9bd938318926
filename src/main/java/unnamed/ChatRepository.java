/*
 * Builds a PairedConnection from the message's group, its kind and the connection's address, then
 * registers it. check returns false and creates nothing when the named group is unknown or when an
 * Init lacks a non-empty mcsid.
 */
package unnamed;

import org.apache.log4j.Logger;

import com.topcmm.core.util.LogEvent;
import com.topcmm.core.util.LogHub;
import com.topcmm.core.util.LogSource;
import com.topcmm.jchat.ChatApp;

/**
 * Creates the session of a connection that has none: a main session, or a chat window for an Init with mcsid.
 */
public final class ChatRepository implements SessionFilter {

	private final GeoIpLookup geo = new GeoIpLookup();

	public final boolean check(Connection c, MessageParams p, Logger log) {
		String groupName = "default";
		// A missing or blank gn attribute falls back to the group named default; a non-blank one
		// is used trimmed.
		if (p.get("gn") != null && p.get("gn").getValue().trim().length() > 0)
			groupName = p.get("gn").getValue().trim();
		Group group = ChatApp.getGroupManager().getGroup(groupName);
		if (group == null) {
			LogHub.getInstance().log(new LogEvent(new LogSource(log), "Unknown group: " + groupName + " [ip: " + c.getAddress() + "]", 2));
			return false;
		}
		boolean init = p.getName().equals("Init");
		if (init && (p.get("mcsid") == null || p.get("mcsid").getValue().length() == 0))
			return false;

		// A missing or non-numeric k leaves the kind at 0: k=" x" gives 0, while k=" 2 " is
		// trimmed and gives 2.
		int kind = 0;
		if (p.get("k") != null) {
			try {
				kind = Integer.parseInt(p.get("k").getValue().trim());
			} catch (NumberFormatException e) {
				kind = 0;
			}
		}
		String id = ConnectionRegistry.idOf(c);
		PairedConnection session = new PairedConnection(id, kind, group);
		session.setContext(c);
		String ip = c.getAddress();
		session.setIp(ip);
		// A failed lookup is swallowed, so the session is still registered below.
		try {
			session.setLocation(this.geo.lookupLocation(ip));
		} catch (Exception e) {
			// the location stays "Unknown"
		}
		ConnectionRegistry.register(id, session);
		// Every session goes into ConnectionRegistry, but an Init's chat-window session is kept
		// out of SessionRegistry.
		if (!init)
			SessionRegistry.register(id, session);
		if (ChatApp.logLevel != 3)
			LogHub.getInstance().log(new LogEvent(new LogSource(log), "Session created: " + id + " kind " + kind + " group " + group.getName() + " [ip: " + ip + "]", 3));
		return true;
	}
}
