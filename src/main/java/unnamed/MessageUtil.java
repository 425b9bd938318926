package unnamed;

import java.util.Iterator;
import java.util.List;

import com.topcmm.jchat.ChatApp;

/**
 * Friend-list helpers: entries, their elements and the status shown for them.
 */
public final class MessageUtil {

	/**
	 * The entry for name: the existing one, or a new pending one in room groupName. Null for an empty
	 * name or the owner.
	 */
	public static MessageResult prepare(MessageTarget list, String groupName, String name, int service, boolean bySystem) {
		if (name == null || name.length() == 0 || name.equalsIgnoreCase(list.getOwner()))
			return null;
		MessageResult entry = findEntry(list, name);
		if (entry == null) {
			entry = bySystem ? new SystemMessageResult(name, groupName, 1) : new MessageResult(name, groupName, 1);
			list.getRoom(groupName, true).addMember(entry);
		}
		return entry;
	}

	private static MessageResult findEntry(MessageTarget list, String name) {
		ChatRoom[] rooms = list.getRooms();
		for (int i = 0; i < rooms.length; i++) {
			MessageResult entry = rooms[i].getMember(name);
			if (entry != null)
				return entry;
		}
		return null;
	}

	/** The entry set to status 3 (taken out of its room when purge), or null. */
	public static MessageResult buildFriendAction(MessageTarget list, String name, boolean purge) {
		ChatRoom[] rooms = list.getRooms();
		for (int i = 0; i < rooms.length; i++) {
			MessageResult entry = rooms[i].getMember(name);
			if (entry != null) {
				entry.setStatus(3);
				if (purge)
					rooms[i].removeMember(entry);
				return entry;
			}
		}
		return null;
	}

	/** The friend's status when online, else st=1. */
	public static MessageParams buildStatus(Group g, ClientSession s, MessageResult r) {
		Site site = g.getSite(r.getUserName());
		if (site != null)
			return site.fillStatusRequest(new MessageParams("u"));
		MessageParams p = new MessageParams("u");
		p.put("st", "1");
		return p;
	}

	public static MessageParams createRoomElement(String name) {
		MessageParams p = new MessageParams("g");
		p.put("n", name);
		return p;
	}

	/** The entry with the friend's status when online and not blocking r's site, else st=1. */
	public static MessageParams createMemberElement(Group g, Recipient r, MessageResult m) {
		MessageParams p = m.getPayload();
		Site friend = g.getSite(m.getUserName());
		if (friend != null && !ChatApp.getAccessFilter().isBlocked(friend.getDefaultStore(), r.getSite().getName()))
			friend.fillStatusRequest(p);
		else
			p.put("st", "1");
		return p;
	}

	/** Saves the friend list. */
	public static void close(MessageTarget l) {
		l.getGroup().getDataManager().push(l);
	}

	/** Puts the loaded entries (a List of MessageResult) into their rooms; null does nothing. */
	public static void applyResult(Site s, MessageTarget l, Object data) {
		if (data instanceof List) {
			Iterator it = ((List) data).iterator();
			while (it.hasNext()) {
				MessageResult entry = (MessageResult) it.next();
				l.getRoom(entry.getGroupName(), true).addMember(entry);
			}
		}
	}
}
