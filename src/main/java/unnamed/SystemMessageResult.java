package unnamed;

/**
 * A friend entry made on the user's behalf; it stays in the room but ChatRoom.hasMember ignores it.
 */
public final class SystemMessageResult extends MessageResult {

	public SystemMessageResult(String userName, String groupName, int status) {
		super(userName, groupName, status);
	}
}
