package unnamed;

/**
 * Accepted file extensions of an upload: "*" or a comma-separated list, compared ignoring case.
 */
public final class UploadRules {
	private final String acceptedExtensions;

	public UploadRules(final String acceptedExtensions) {
		this.acceptedExtensions = acceptedExtensions;
	}

	public final boolean matches(final Outcome o) {
		if (this.acceptedExtensions.trim().equals("*")) {
			return true;
		}
		final String ext = RequestCache.load(o.getKey());
		final String[] list = this.acceptedExtensions.split(",");
		for (int i = 0; i < list.length; i++) {
			if (list[i].trim().equalsIgnoreCase(ext)) {
				return true;
			}
		}
		return false;
	}
}
