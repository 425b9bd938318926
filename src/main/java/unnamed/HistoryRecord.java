/*
 * Carries one stored message: its id, group, time, the peer name and level (siteName, kind), the
 * holding site and its rank (ownerName, rank), a type and the message content. Every field is set
 * once in the constructor except type, which setType may change later.
 */
package unnamed;

/**
 * A message history record: siteName/kind name the peer and its level, ownerName/rank the site holding it.
 */
public class HistoryRecord {

	private final long id;
	private final String groupId;
	private final long dateTime;
	private final String siteName;
	private final int kind;
	private final String ownerName;
	private final int rank;
	/**
	 * Volatile because setType can change it after construction, so a new value is seen by other
	 * threads without a lock.
	 */
	private volatile int type;
	private final MessageParams content;

	public HistoryRecord(long id, String groupId, long dateTime, String siteName, int kind, String ownerName, int rank, int type,
			MessageParams content) {
		this.id = id;
		this.groupId = groupId;
		this.dateTime = dateTime;
		this.siteName = siteName;
		this.kind = kind;
		this.ownerName = ownerName;
		this.rank = rank;
		this.type = type;
		this.content = content;
	}

	public final long getId() {
		return this.id;
	}

	public final String getGroupId() {
		return this.groupId;
	}

	public final long getDateTime() {
		return this.dateTime;
	}

	public final String getSiteName() {
		return this.siteName;
	}

	public final int getKind() {
		return this.kind;
	}

	public final String getOwnerName() {
		return this.ownerName;
	}

	public final int getRank() {
		return this.rank;
	}

	public final int getType() {
		return this.type;
	}

	public final void setType(int type) {
		this.type = type;
	}

	public final MessageParams getContent() {
		return this.content;
	}
}
