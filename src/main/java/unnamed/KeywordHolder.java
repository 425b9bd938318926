/*
 * Mutable holder for one search keyword string, starting empty.
 */
package unnamed;

public final class KeywordHolder {
	private String value;

	public KeywordHolder() {
		this.value = "";
	}

	public final String getValue() {
		return this.value;
	}

	public final void setValue(final String value) {
		this.value = value;
	}
}
