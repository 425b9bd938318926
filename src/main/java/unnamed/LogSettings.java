/*
 * Holds one log's settings, adding a type, keep time, export path and URL to the inherited toggle
 * state; only the export path is read back here.
 */
package unnamed;

/**
 * Settings of a group's group log or message log.
 */
public final class LogSettings extends ToggleState {
	private int type;
	private long keepTime;
	/**
	 * Starts as "" so getExportPath returns a non-null value until null is set.
	 */
	private String exportPath = "";
	private String url = "";

	public final void setType(final int type) {
		this.type = type;
	}

	public final void setKeepTime(final long keepTime) {
		this.keepTime = keepTime;
	}

	public final void setExportPath(final String exportPath) {
		this.exportPath = exportPath;
	}

	public final void setUrl(final String url) {
		this.url = url;
	}

	public final String getExportPath() {
		return this.exportPath;
	}
}
