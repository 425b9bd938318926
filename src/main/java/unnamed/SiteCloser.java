package unnamed;

/**
 * Work run when a site is released (Group.getCloser).
 */
public interface SiteCloser {
	void close();
}
