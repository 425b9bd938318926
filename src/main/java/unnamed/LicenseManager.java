package unnamed;

/**
 * Licence of a group. No key verifier ships with this server, so no site key validates and every
 * group gets the empty licence.
 */
public final class LicenseManager {

	private static final License EMPTY = new License();

	public LicenseManager(final Group g) {
	}

	/**
	 * Whatever key the group holds (the default "XXXX-XXXX-XXXX-XXXX" included), nothing is
	 * granted.
	 */
	public final License getLicense() {
		return EMPTY;
	}
}
