package unnamed;

/**
 * What a group's licence grants. Only an unlicensed (empty) licence exists: nothing is granted.
 */
public final class License {

	License() {
	}

	public final boolean hasAudioVideo() {
		return false;
	}

	public final boolean hasFileTransfer() {
		return false;
	}

	public final boolean hasDesktopClient() {
		return false;
	}

	/**
	 * 0 = the licence sets no limit.
	 */
	public final int getConnectionLimit() {
		return 0;
	}
}
