package unnamed;

import java.util.concurrent.ConcurrentHashMap;

/**
 * A site's friend list: its rooms by lower-cased name.
 */
public final class MessageTarget {

	private final Group group;
	private final String owner;
	private final ConcurrentHashMap rooms = new ConcurrentHashMap();

	public MessageTarget(Group g, String owner) {
		this.group = g;
		this.owner = owner;
	}

	public final ChatRoom[] getRooms() {
		return (ChatRoom[]) this.rooms.values().toArray(new ChatRoom[0]);
	}

	public final Group getGroup() {
		return this.group;
	}

	public final String getOwner() {
		return this.owner;
	}

	/** The room of that name; with create a missing room is made. */
	public final ChatRoom getRoom(String name, boolean create) {
		String key = name.toLowerCase();
		ChatRoom room = (ChatRoom) this.rooms.get(key);
		if (room == null && create) {
			ChatRoom kept = (ChatRoom) this.rooms.putIfAbsent(key, new ChatRoom(name, name));
			room = kept != null ? kept : (ChatRoom) this.rooms.get(key);
		}
		return room;
	}
}
