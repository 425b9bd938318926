package unnamed;

import com.topcmm.jchat.ChatApp;

/**
 * <p>Parses ChatRecords portion of this Group persistence data.</p>
 */
public final class ChatRecordParser extends AbstractRecordParser {
	
	private Group session; 

	public ChatRecordParser(Group session) {
		
		super();
		this.session = session;
	}
	
	/**
	 * Retrieves the group's record key.
	 * @return The group's record key.
	 */
	@Override
	protected final String getSessionKey() {
		
		return session.getRecorder().getEncryptionKey();
	}

	/**
	 * Parses a ';'-separated line from this Group persistence data.
	 * @param line line to create ChatRecord from.
	 * @return ChatRecord instance.
	 */
	@Override
	protected final ChatRecord parseRecord(String line) {
		
		// Needs at least six fields: id, invite id, name, time, expiration and flags. Fewer throws
		// ArrayIndexOutOfBoundsException.
		final String[] tokens = line.split(";");
		final String recordId = tokens[0];
		final String inviteId = tokens[1];
		final String name = tokens[2];
		final long time = Long.parseLong(tokens[3]);
		final long expiration = Long.parseLong(tokens[4]);
		final String textFlags = tokens[5];
		// Flags need at least seven characters. Example "10012110": enabled, category 12, public,
		// visible, notify off.
		final int len = textFlags.length();
		final ChatRecord currentRecord = new ChatRecord();
		// Font settings always come from the configured defaults, never from the line.
		currentRecord.setFontName(ChatApp.getConfig().getRecordDefaults().getFontName());
		currentRecord.setFontColor(ChatApp.getConfig().getRecordDefaults().getFontColor());
		currentRecord.setFontSize(ChatApp.getConfig().getRecordDefaults().getFontSize());
		currentRecord.setFlags(textFlags);
		currentRecord.setRecordId(recordId);
		currentRecord.setInviteId(inviteId);
		currentRecord.setName(name);
		currentRecord.setTime(time);
		currentRecord.setExpiration(expiration);
		currentRecord.setEnabled(textFlags.substring(0, 1).equalsIgnoreCase("1"));
		currentRecord.setCategory(Integer.parseInt(textFlags.substring(1, 5)));
		currentRecord.setPublic(textFlags.substring(5, 6).equalsIgnoreCase("1"));
		currentRecord.setVisible(textFlags.substring(6, 7).equalsIgnoreCase("1"));
		// the eighth flag is optional and defaults to true
		if (7 < len) {
			
			currentRecord.setNotify(textFlags.substring(7, 8).equalsIgnoreCase("1"));
		} else {
			
			currentRecord.setNotify(true);
		}
		// parsed records always start as not processed
		currentRecord.setProcessed(false);
		return currentRecord;
	}
	
	@Override
	protected final ChatRecord normalize(ChatRecord currentRecord) {

		return currentRecord;
	}

	@Override
	protected final void onReset() {
		
	}
}
