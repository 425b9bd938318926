package unnamed;

/**
 * Reply side of a DeliveryTask: error notices and the message copy kept for the target.
 */
public final class DeliveryService {

	public final DeliveryService getResponseBuilder() {
		return this;
	}

	/** Sends an NF notice with the code to the site's clients and windows. */
	public final void sendError(Site site, String id, String target, String from, int code) {
		MessageParams p = new MessageParams("NF");
		p.put("id", id);
		p.put("to", target);
		p.put("from", from);
		p.put("r", String.valueOf(code));
		site.notifyClientsFirst(p);
	}

	/** A copy of the message with the sender's attributes. */
	public static MessageParams buildParams(Site site, MessageParams p) {
		MessageParams copy = p.clone();
		copy.put("ct", String.valueOf(System.currentTimeMillis()));
		copy.put("owner_uid", site.getName());
		copy.put("fromnkn", site.getSessionFlow().getNickname());
		copy.put("fromulv", String.valueOf(site.getUserLevel()));
		return copy;
	}
}
