package unnamed;

/**
 * Whether a group records session status; offline tracking is never switched on.
 */
public final class StatusPolicy extends ToggleState {

	public final boolean isOfflineTracked() {
		return false;
	}
}
