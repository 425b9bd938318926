package unnamed;

/**
 * Starts a newly created site: loads its stored data, then continues the login.
 */
public final class SiteStarter implements Runnable {
	private final Site site;
	private final LoginContinuationHandler handler;

	public SiteStarter(LoginSessionTask t, Site site, LoginContinuationHandler h) {
		this.site = site;
		this.handler = h;
	}

	public final void run() {
		this.site.connect(this.handler);
	}
}
