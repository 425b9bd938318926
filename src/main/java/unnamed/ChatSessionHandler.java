package unnamed;

import java.util.Iterator;

import com.topcmm.jchat.ChatApp;

/**
 * Checks whether a user accepts notices from another (the block list, online or stored).
 */
public final class ChatSessionHandler {

	/** False when user q.getSiteName() has blocked q.getOwnerName(). */
	public static boolean isPermitted(Group g, RecordQuery q) {
		String name = q.getSiteName();
		String blocked = q.getOwnerName();
		Site site = g.getSite(name);
		if (site != null)
			return !ChatApp.getAccessFilter().isBlocked(site.getDefaultStore(), blocked);
		Iterator it = g.getDataManager().findByName(name).iterator();
		while (it.hasNext()) {
			if (((ChannelMember) it.next()).getName().equalsIgnoreCase(blocked))
				return false;
		}
		return true;
	}
}
