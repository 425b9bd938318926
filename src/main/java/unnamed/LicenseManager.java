package unnamed;

/**
 * Licence of a group, read from its site key. No key verifier ships with this server, so no key
 * validates and every group gets the empty licence.
 */
public final class LicenseManager {

	private static final License EMPTY = new License();

	private final Group group;

	public LicenseManager(final Group g) {
		this.group = g;
	}

	/**
	 * Whatever key the group holds (the default "XXXX-XXXX-XXXX-XXXX" included), nothing is
	 * granted.
	 */
	public final License getLicense() {
		return EMPTY;
	}
}
