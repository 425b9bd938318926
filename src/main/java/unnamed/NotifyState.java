package unnamed;

/**
 * Holds the result a NotifyTask marks and sends.
 */
public final class NotifyState {
	final ServiceResult target;

	public NotifyState(ServiceResult target) {
		this.target = target;
	}
}
