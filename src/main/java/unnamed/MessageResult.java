package unnamed;

/**
 * A friend entry in a room of a friend list: 0 accepted, 1 pending, 3 removed but kept.
 */
public class MessageResult {

	private final String userName;
	private final String groupName;
	private volatile int status;
	private String sender = "";

	public MessageResult(String userName, String groupName, int status) {
		this.userName = userName;
		this.groupName = groupName;
		this.status = status;
	}

	public final String getUserName() {
		return this.userName;
	}

	public final String getGroupName() {
		return this.groupName;
	}

	public final int getStatus() {
		return this.status;
	}

	public final void setStatus(int status) {
		this.status = status;
	}

	public final String getSender() {
		return this.sender;
	}

	public final void setSender(String sender) {
		this.sender = sender;
	}

	/** A new u element: n gn st nk. */
	public final MessageParams getPayload() {
		MessageParams p = new MessageParams("u");
		p.put("n", this.userName);
		p.put("gn", this.groupName);
		p.put("st", String.valueOf(this.status));
		p.put("nk", this.sender);
		return p;
	}
}
