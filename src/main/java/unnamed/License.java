package unnamed;

/**
 * What a group's licence grants. Only an unlicensed (empty) licence exists: nothing is granted.
 */
public final class License {

	private final boolean audioVideo;
	private final boolean fileTransfer;
	private final boolean desktopClient;
	private final int connectionLimit;

	License() {
		this.audioVideo = false;
		this.fileTransfer = false;
		this.desktopClient = false;
		this.connectionLimit = 0;
	}

	public final boolean hasAudioVideo() {
		return audioVideo;
	}

	public final boolean hasFileTransfer() {
		return fileTransfer;
	}

	public final boolean hasDesktopClient() {
		return desktopClient;
	}

	/**
	 * 0 = the licence sets no limit.
	 */
	public final int getConnectionLimit() {
		return connectionLimit;
	}
}
