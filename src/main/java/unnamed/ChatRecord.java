/*
 * Mutable holder for one chat record, with a plain getter and setter for each field and no
 * validation or rules linking fields. Every field starts at its Java default except the three font
 * fields, and ServerConfig.getRecordDefaults relies on those by returning a new instance. No field
 * is volatile or guarded, so an instance shared between threads needs outside locking.
 */
package unnamed;

/**
 * One parsed chat record: its ids, name, times, flags and font settings.
 */
public class ChatRecord {
	/**
	 * The number, the booleans and expiration start at 0 or false, and the strings start as null
	 * until set.
	 */
	private int category;
	private boolean enabled;
	private long expiration;
	private String flags;
	private String inviteId;
	private String name;
	private boolean notify;
	private boolean processed;
	/**
	 * Named publicRecord because public is a Java keyword, and its accessors are isPublic and
	 * setPublic.
	 */
	private boolean publicRecord;
	private String recordId;
	private long time;
	private boolean visible;
	/**
	 * These defaults hold until a setter replaces them, and the setters accept any value, null
	 * included.
	 */
	private String fontName = "Arial";
	private String fontColor = "000000";
	/**
	 * No range check is made here, so setFontSize also accepts zero or negative sizes.
	 */
	private int fontSize = 12;

	public final int getCategory() {
		return this.category;
	}

	public final void setCategory(final int category) {
		this.category = category;
	}

	public final boolean isEnabled() {
		return this.enabled;
	}

	public final void setEnabled(final boolean enabled) {
		this.enabled = enabled;
	}

	public final long getExpiration() {
		return this.expiration;
	}

	public final void setExpiration(final long expiration) {
		this.expiration = expiration;
	}

	public final String getFlags() {
		return this.flags;
	}

	public final void setFlags(final String flags) {
		this.flags = flags;
	}

	public final String getInviteId() {
		return this.inviteId;
	}

	public final void setInviteId(final String inviteId) {
		this.inviteId = inviteId;
	}

	public final String getName() {
		return this.name;
	}

	public final void setName(final String name) {
		this.name = name;
	}

	public final boolean isNotify() {
		return this.notify;
	}

	public final void setNotify(final boolean notify) {
		this.notify = notify;
	}

	public final boolean isProcessed() {
		return this.processed;
	}

	public final void setProcessed(final boolean processed) {
		this.processed = processed;
	}

	public final boolean isPublic() {
		return this.publicRecord;
	}

	public final void setPublic(final boolean publicRecord) {
		this.publicRecord = publicRecord;
	}

	public final String getRecordId() {
		return this.recordId;
	}

	public final void setRecordId(final String recordId) {
		this.recordId = recordId;
	}

	public final long getTime() {
		return this.time;
	}

	public final void setTime(final long time) {
		this.time = time;
	}

	public final boolean isVisible() {
		return this.visible;
	}

	public final void setVisible(final boolean visible) {
		this.visible = visible;
	}

	public final String getFontName() {
		return this.fontName;
	}

	public final void setFontName(final String fontName) {
		this.fontName = fontName;
	}

	public final String getFontColor() {
		return this.fontColor;
	}

	public final void setFontColor(final String fontColor) {
		this.fontColor = fontColor;
	}

	public final int getFontSize() {
		return this.fontSize;
	}

	public final void setFontSize(final int fontSize) {
		this.fontSize = fontSize;
	}
}
