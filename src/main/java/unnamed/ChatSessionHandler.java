package unnamed;

import java.util.Iterator;

import com.topcmm.jchat.ChatApp;

/**
 * Checks whether a user accepts notices from another (the block list, online or stored).
 */
public final class ChatSessionHandler {

	/** False when user q.getName() has blocked q.getEmail(). */
	public static boolean isPermitted(Group g, UserProfile2 q) {
		String name = q.getName();
		String blocked = q.getEmail();
		Site site = g.getSite(name);
		if (site != null)
			return !ChatApp.getAccessFilter().isAllowed(site.getDefaultStore(), blocked);
		Iterator it = g.getDataManager().findByName(name).iterator();
		while (it.hasNext()) {
			if (((ChannelMember) it.next()).getName().equalsIgnoreCase(blocked))
				return false;
		}
		return true;
	}
}
