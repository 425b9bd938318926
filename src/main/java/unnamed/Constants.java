package unnamed;

/**
 * Holds shared static instances; the private constructor prevents instantiation.
 */
final class Constants {

	// #region Fields

	static final ServerContext DEFAULT_FORMAT = new ServerContext();

	// #endregion

	// #region Constructors

	private Constants() {
	}

	// #endregion

}
