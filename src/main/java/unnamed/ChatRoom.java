package unnamed;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public final class ChatRoom {

	private static final ConcurrentHashMap REGISTRY;
	
	private String name;
	
	private String title;
	
	/**
	 * Members of this room, keyed by lower-cased user name.
	 */
	private ConcurrentHashMap members = new ConcurrentHashMap();
	
	static {
		
		REGISTRY = new ConcurrentHashMap();
	}
	
	public ChatRoom(final String name, final String title) {
		
		super();
		this.name = name;
		this.title = title;
	}
	
	public static void register(final ChatRoom chatRoom) {
		
		// Rooms are keyed by name across all rooms. Registering the same name again replaces the
		// earlier room.
		REGISTRY.put(chatRoom.name, chatRoom);
	}
	
	public static ChatRoom find(final String id) {
		
		return (ChatRoom)REGISTRY.get(id);
	}
	
	public static Iterator getAll() {
		
		return REGISTRY.values().iterator();
	}
	
	public static void clearRegistry() {
		
		REGISTRY.clear();
	}
	
	public final String getTitle() {
		
		return title;
	}
	
	/**
	 * Adds a member to the chat room.
	 * @param conn member to add
	 */
	public final void addMember(final MessageResult conn) {
		
		// Keys are lower-cased, so names differing only in case share one slot, and the later
		// member replaces the earlier.
		members.put(conn.getUserName().toLowerCase(), conn);
	}
	
	public final boolean hasMember(final String username) {
		
		final MessageResult member = this.getMember(username);
		// Members with status 3 or of type SystemMessageResult stay in the map but do not count
		// here.
		return (member != null && member.getStatus() != 3 && !(member instanceof SystemMessageResult));
	}

	/**
	 * Removes a member from the chat room if it's there.
	 * @param conn member to remove.
	 */
	public final MessageResult removeMember(final MessageResult conn) {
		
		return (MessageResult)members.remove(conn.getUserName().toLowerCase());
	}
	
	/**
	 * Removes the member with the given name from the chat room.
	 * @param username Chat client's name
	 * @return the member that was removed or null if not found
	 */
	public final MessageResult removeMemberByName(final String username) {
	
		return (MessageResult)members.remove(username.toLowerCase());
	}
	
	public final MessageResult getMember(String username) {
	
		return (MessageResult)members.get(username.toLowerCase());
	}
	
	public final MessageResult[] getMembers() {
		
		// Returns a new array; later changes to the room do not alter it.
		return (MessageResult[])members.values().toArray(new MessageResult[members.size()]);
	}
	
	public final String getName() {
		
		return name;
	}
}
