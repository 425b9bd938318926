package unnamed;

import com.topcmm.jchat.metadata.MessageLog;

/**
 * Log entry for a message between two users. It holds each side's name, nick name, IP and level.
 */
public final class MessageLogEntry extends GroupLogEntry implements MessageLog {

	private final String fromUserName;
	
	private final String fromUserNickName;
	
	private final String fromUserIp;
	
	private final int fromUserLevel;  
	
	private final String toUserName;

	private final String toUserNickName;
	
	private final int toUserLevel;
	
	private final String toUserIp;
 
	/**
	 * Creates Message Log Entry
	 * @param groupId groupId of the entry 
	 * @param groupName groupName of the entry
	 * @param logDateTime date time of the log
	 * @param from user name for the entry originator
	 * @param fromNickName nick name for the entry originator
	 * @param fromIp user IP for the entry originator
	 * @param fromUserLevel level of the entry originator
	 * @param to user name for the entry recipient
	 * @param toNickName nick name for the entry recipient
	 * @param toIp user IP for the entry recipient
	 * @param toUserLevel level of the entry recipient
	 * @param msg msg for the entry
	 * @param dateFormatter date formatter for log print format
	 */
	public MessageLogEntry(String groupId, String groupName, long logDateTime, String from, String fromNickName, String fromIp,
			int fromUserLevel, String to, String toNickName, String toIp, int toUserLevel, String msg, DateFormatter dateFormatter) {
		
		// Group, time, message and formatter are held by GroupLogEntry.
		super(groupId, groupName, logDateTime, msg, dateFormatter);
		fromUserName = from;
		fromUserNickName = fromNickName;
		fromUserIp = fromIp;
		// Both levels pass through Group.normalizeLevel before storing. The level getters
		// therefore return normalized values, not the raw constructor arguments.
		this.fromUserLevel = Group.normalizeLevel(fromUserLevel);
		toUserName = to;
		toUserNickName = toNickName;
		this.toUserLevel = Group.normalizeLevel(toUserLevel);
		toUserIp = toIp;
	}
 
	/* (non-Javadoc)
	 * @see com.topcmm.jchat.metadata.MessageLog#getFromUserName()
	 */
	public final String getFromUserName() {
	
		return fromUserName;
	}
 
	/**
	 * Retrieves logged entry's recipient name. 
	 * @return The logged entry's recipient name.
	 */
	public final String getToUserName() {
		
		return toUserName;
	}
	
	/**
	 * Retrieves logged entry's originator IP address.
	 * @return The logged entry's originator ip address.
	 */
	public final String getFromUserIp() {

		return fromUserIp;
	}
	
	public final int getFromUserLevel() {
		
		return fromUserLevel;
	}

	/**
	 * Retrieves logged entry's recipient IP address.
	 * @return The logged entry's recipient ip address.
	 */
	public final String getToUserIp() {

		return toUserIp;
	}
	
	public final String getFromUserNickName() {
		
		return fromUserNickName;
	}

	public final String getToUserNickName() {
		
		return toUserNickName;
	}

	public final int getToUserLevel() {
		
		return toUserLevel;
	}
	
}
