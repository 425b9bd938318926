/*
 * Holds six settings that are fixed at construction and turns them into a file-transfer
 * MessageParams. Only the enabled flag and the accepted extensions can be read back directly.
 */
package unnamed;

/**
 * A group's file-transfer module settings, as read from and written to its file-transfer element.
 */
public final class FileTransferSettings {
	private final boolean enabled;
	private final String uploadURL;
	private final String downloadURL;
	private final int maxFileSize;
	private final String permission;
	private final String acceptedExtensions;

	public FileTransferSettings(final boolean enabled, final String uploadURL, final String downloadURL,
			final int maxFileSize, final String permission, final String acceptedExtensions) {
		this.enabled = enabled;
		this.uploadURL = uploadURL;
		this.downloadURL = downloadURL;
		this.maxFileSize = maxFileSize;
		this.permission = permission;
		this.acceptedExtensions = acceptedExtensions;
	}

	/**
	 * Builds a fresh element on each call. The flag is written as On or Off and the size as
	 * decimal text, so 1048576 becomes "1048576". The other strings are put exactly as they were
	 * given.
	 */
	public final MessageParams toParams() {
		final MessageParams p = new MessageParams("file-transfer");
		p.put("enable", this.enabled ? "On" : "Off");
		p.put("uploadURL", this.uploadURL);
		p.put("downloadURL", this.downloadURL);
		p.put("maxFileSize", String.valueOf(this.maxFileSize));
		p.put("permission", this.permission);
		p.put("acceptedExtensions", this.acceptedExtensions);
		return p;
	}

	public final boolean isEnabled() {
		return this.enabled;
	}

	public final String getAcceptedExtensions() {
		return this.acceptedExtensions;
	}
}
