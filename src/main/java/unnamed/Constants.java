package unnamed;

/**
 * Holds shared static instances; the private constructor prevents instantiation.
 */
final class Constants {

	// #region Fields

	static final ServerContext SERVER_CONTEXT = new ServerContext();

	// #endregion

	// #region Constructors

	private Constants() {
	}

	// #endregion

}
