package unnamed;

/**
 * Whether a kind of transfer is allowed in a group, and which files it accepts.
 */
public final class Permission {
	private final boolean allowed;
	private final UploadRules rules;

	public Permission(final boolean allowed, final String acceptedExtensions) {
		this.allowed = allowed;
		this.rules = new UploadRules(acceptedExtensions);
	}

	public final boolean isAllowed() {
		return this.allowed;
	}

	public final UploadRules getRules() {
		return this.rules;
	}
}
