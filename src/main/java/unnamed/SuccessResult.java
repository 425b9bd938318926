package unnamed;

/**
 * A successful data request (status 0) carrying its data.
 */
public class SuccessResult extends ServiceResult {
	private final Object data;

	public SuccessResult(Object data) {
		this.data = data;
		setStatus(0);
	}

	public final Object getData() {
		return this.data;
	}
}
