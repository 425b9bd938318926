package unnamed;

/**
 * Outcome of an auth or data request: one result code (read under three names), a flag and a message.
 */
public class ServiceResult {
	private int code = 0;
	private boolean flag = false;
	private String message = "";

	public final int getCode() {
		return this.code;
	}

	public final void setCode(int code) {
		this.code = code;
	}

	public final int getResultCode() {
		return this.code;
	}

	public final void setResultCode(int code) {
		this.code = code;
	}

	public final int getStatus() {
		return this.code;
	}

	public final void setStatus(int status) {
		this.code = status;
	}

	/** true when the key was empty. */
	public final void setFlag(boolean flag) {
		this.flag = flag;
	}

	public final boolean needsCheck() {
		return this.flag;
	}

	public final boolean isRetryable() {
		return this.flag;
	}

	/** The text after "code|" in an auth reply. */
	public final void setMessage(String message) {
		this.message = message;
	}

	public final String getPayload() {
		return this.message;
	}
}
