package unnamed;

/**
 * Result of a user-data update request; its listener hears the outcome.
 */
public class UpdateResult extends ServiceResult {
	private final Listener listener;

	public UpdateResult(Listener l) {
		this.listener = l;
	}

	public final Listener getListener() {
		return this.listener;
	}

	public interface Listener {
		void onResult(int code);
	}
}
