/*
 * Adds to the inherited on/off flag an auth URL (empty by default), its charset (UTF-8 by
 * default), and live-update and verified flags that can only be set here. Unlike Group's settings,
 * these fields are not volatile.
 */
package unnamed;

/**
 * A group's integrated-user-data settings.
 */
public final class IntegratedSettings extends ToggleState {
	private String authUrl = "";
	private String charset = "UTF-8";
	private boolean liveUpdate;
	private boolean verified;

	public final String getAuthUrl() {
		return this.authUrl;
	}

	public final void setAuthUrl(final String authUrl) {
		this.authUrl = authUrl;
	}

	public final String getCharset() {
		return this.charset;
	}

	public final void setCharset(final String charset) {
		this.charset = charset;
	}

	public final void setLiveUpdate(final boolean liveUpdate) {
		this.liveUpdate = liveUpdate;
	}

	public final void setVerified(final boolean verified) {
		this.verified = verified;
	}
}
