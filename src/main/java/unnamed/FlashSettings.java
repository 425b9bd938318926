package unnamed;

/**
 * The optional client switch of a group file: a flag and a client URL, which is always empty.
 */
public final class FlashSettings {
	private boolean enabled;

	public final boolean isEnabled() {
		return this.enabled;
	}

	public final void setEnabled(final boolean enabled) {
		this.enabled = enabled;
	}

	public final String getUrl() {
		return "";
	}
}
