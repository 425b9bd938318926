/*
 * Mutable on/off flag that starts disabled.
 */
package unnamed;

public class ToggleState {
	private boolean enabled;

	public ToggleState() {
		this.enabled = false;
	}

	public final boolean isEnabled() {
		return this.enabled;
	}

	public final void setEnabled(final boolean enabled) {
		this.enabled = enabled;
	}
}
