/*
 * Finishes a login once the asynchronous authentication reply arrives. buildResponse turns a
 * success into code 5 when the account name is already known and an address is set. send then
 * either retries under a new name, opens the session for codes 0 and 5, or returns the result code
 * to the client. openSession finds or creates the Site, applies the login parameters and attaches
 * the session. It then either starts the new site or forwards the login message to the next
 * service through the dispatcher.
 */
package unnamed;

import com.topcmm.core.util.LogEvent;
import com.topcmm.core.util.LogHub;
import com.topcmm.core.util.LogSource;

import java.io.UnsupportedEncodingException;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class LoginSessionTask extends AsyncAuthUrl {
	private LoginService dispatcher;
	private String baseName;
	/**
	 * Counts retries across calls; the third increment stops retrying.
	 */
	private AtomicInteger retryCount;
	private boolean persistent;
	/**
	 * Original login request; the failure reply is a clone of it with a result field.
	 */
	protected MessageParams loginParams;

	public LoginSessionTask(final LoginService dispatcher, final Group group,
			final Site site, final ClientSession session,
			final String name, final String key, final boolean persistent,
			final MessageParams params) {
		super(group, site, session, key);
		this.retryCount = new AtomicInteger(0);
		this.dispatcher = dispatcher;
		this.baseName = name;
		this.persistent = persistent;
		this.loginParams = params;
	}

	@Override
	public final ServiceResult buildResponse(final byte[] response,
			final String contentType, final String charset,
			final ServiceResult result) throws UnsupportedEncodingException {
		final ServiceResult authResult = super.buildResponse(response,
				contentType, charset, result);
		// Only a successful result can become 5; other codes pass through unchanged.
		if (authResult.getResultCode() == 0) {
			final boolean duplicate = this.getServer().isAccountKnown(
					this.baseName)
					&& this.address.length() > 0;
			if (duplicate) {
				authResult.setResultCode(5);
			}
		}
		return authResult;
	}

	public final void send(final ServiceResult authResult) {
		// When a retry was started the new attempt owns the reply, so this call returns without
		// answering.
		if (!this.retryIfNeeded(authResult)) {
			return;
		}
		if (authResult.getResultCode() == 0
				|| authResult.getResultCode() == 5) {
			this.openSession(authResult);
		} else {
			final MessageParams res;
			(res = this.loginParams.clone()).put("result",
					String.valueOf(authResult.getResultCode()));
			this.getSession().sendIfConnected(res);
		}
	}

	/**
	 * Returns false only when a retry was started. Retryable results with codes 0, 5, 1 or 2
	 * trigger up to two retries and then become 3. A retryable 4 becomes 0. Non-retryable results
	 * are left alone.
	 */
	protected boolean retryIfNeeded(final ServiceResult authResult) {
		boolean ok = true;
		if (authResult.isRetryable()) {
			if (authResult.getResultCode() == 0
					|| authResult.getResultCode() == 5
					|| authResult.getResultCode() == 1
					|| authResult.getResultCode() == 2) {
				if (this.retryCount.incrementAndGet() < 3) {
					// retry the login under the name with a random numeric suffix
					final String appendix = this.baseName;
					final Random r;
					// Seeded with the current time; the remainder lies in -9999..9999 and abs
					// makes it 0..9999, so bob might become bob4821. A second retry appends to the
					// already suffixed name, for example bob48217.
					final long suffix = Math
							.abs((r = new Random(System.currentTimeMillis()))
									.nextLong() % 10000L);
					this.baseName = appendix + suffix;
					if (this.baseName.length() > 0) {
						LoginService.start(this.getServer(), null,
								this.baseName, this.address, this.persistent,
								this.getSession(), true, this);
						ok = false;
					}
				} else {
					authResult.setResultCode(3);
				}
			} else if (authResult.getResultCode() == 4) {
				authResult.setResultCode(0);
			}
		}
		return ok;
	}

	protected void openSession(final ServiceResult authResult) {
		SiteStarter siteStarter = null;
		Site site = null;
		// Lookup, duplicate handling, the limit check and creation all happen under the lock
		// returned for this name and address.
		synchronized (this.getServer().getSiteLock(this.baseName,
				this.address)) {
			// An existing site with an empty group key, met by a login with a non-empty address,
			// counts as a duplicate. Its clients are notified with ERROR_DUPLICATE_SESSION, it is
			// answered through ErrorResponder, and a new site replaces it below.
			if ((site = this.getServer().getSite(this.baseName)) != null
					&& site.isGroupKeyEmpty() && this.address.length() > 0) {
				site.notifyClientsFirst(ErrorResponder.ERROR_DUPLICATE_SESSION);
				ErrorResponder.respond(site);
				site = null;
			}
			if (site == null) {
				// Sessions of kind 4 skip the limit check. A getMaxConnections of 0 means no
				// maximum, and getConnectionLimit applies only when positive; for example, max 0,
				// limit 100 and 100 existing sites reject the login.
				if (this.getSession().getKind() != 4) {
					final LoginSessionTask openSessionTask = this;
					final int current = this.getServer().getSiteCount();
					boolean reachedMax = (openSessionTask.getServer()
							.getMaxConnections() != 0 && current >= openSessionTask
							.getServer()
							.getMaxConnections())
							|| (openSessionTask.getServer()
									.getConnectionLimit() > 0 && current >= openSessionTask
									.getServer().getConnectionLimit());
					if (reachedMax) {
						this.getSession().sendIfConnected(
								ErrorResponder.ERROR_LIMIT_REACHED);
						this.getServer()
								.log(
										"Reject the connection -- reach the max connections for this group -- "
												+ this.getServer()
														.getConnectionLimit());
						ErrorResponder.respond(this.getSession().getContext());
						return;
					}
				}
				// The Site is built with the lower-cased name, but it is added to the server under
				// baseName as given.
				site = new Site(this.getServer(), this.baseName.toLowerCase(),
						this.address);
				if (authResult.getResultCode() == 5) {
					site.markVerified(true);
					site.setCreatedAt(Long.MAX_VALUE);
				}
				site.setClientProfile(authResult.getPayload());
				// Created only for a new site; it runs after the session is attached, outside the
				// lock.
				siteStarter = new SiteStarter(this, site, new LoginContinuationHandler(
						this.dispatcher, this.getSession().getServer(), site, this.getSession(),
						this.baseName, this.address, this.persistent,
						this.loginParams));
				this.getServer().addSite(this.baseName, site);
			}
		}
		// From here on the code runs outside the lock, for both reused and new sites.
		site.setGroupKey(this.address);
		String myNickname = "";
		if (this.loginParams.get("nk") != null) {
			myNickname = this.loginParams.get("nk").getValue().trim();
		}
		// An empty or missing nk falls back to the login name, including any retry suffix.
		if (myNickname.length() > 0) {
			site.getSessionFlow().setNickname(myNickname);
		} else {
			site.getSessionFlow().setNickname(this.baseName);
		}
		int myState = 0;
		// A non-numeric st falls back to state 0.
		if (this.loginParams.get("st") != null) {
			try {
				myState = Integer.parseInt(this.loginParams.get("st").getValue());
			} catch (Exception ex) {
				myState = 0;
			}
		}
		boolean myWbcm = false;
		if (this.loginParams.get("wbcm") != null) {
			myWbcm = this.loginParams.get("wbcm").getValue()
					.equalsIgnoreCase("1");
		}
		String myCountry = "";
		if (this.loginParams.get("pspt") != null) {
			myCountry = this.loginParams.get("pspt").getValue()
					.trim();
		}
		// Without a pspt value a random UUID is used, so each such login gets a distinct country
		// value.
		if (myCountry.length() == 0) {
			myCountry = UUID.randomUUID().toString();
		}
		boolean myCountryLocked = false;
		if (this.loginParams.get("rbt") != null) {
			myCountryLocked = this.loginParams.get("rbt")
					.getValue().equalsIgnoreCase("1");
		}
		site.setState(myState);
		site.setWbcm(myWbcm);
		site.setCountry(myCountry);
		site.setCountryLocked(myCountryLocked);
		// The session is marked logged in and linked to the site before the starter runs or the
		// message is forwarded, so later handlers see it logged in.
		this.getSession().setLastPing(System.currentTimeMillis());
		this.getSession().setLoggedIn(true);
		this.getSession().setSite(site);
		site.addSession(this.getSession().getRemoteId(), (Recipient) this.getSession());
		// A new site is started by its SiteStarter; an existing one just forwards the login
		// message to the next service.
		if (siteStarter != null) {
			siteStarter.run();
		} else {
			this.forwardToNext(this.getSession(), this.loginParams);
		}
	}

	/**
	 * Exceptions from the dispatcher are logged, not rethrown, so the caller carries on.
	 */
	protected final void forwardToNext(final ClientSession session,
			final MessageParams params) {
		try {
			this.dispatcher.dispatch(session.getContext(), params);
		} catch (Exception e) {
			LogHub.getInstance().log(
					new LogEvent(new LogSource(LoginSessionTask.logger),
							"Login service invoke next service error: " + e, 2));
		}
	}
}
