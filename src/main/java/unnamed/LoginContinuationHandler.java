/*
 * Continues a login after an asynchronous authentication reply: a status-0 result's data is
 * applied to the site's data store, while any other or null result applies null, and then the
 * login service moves on to its next step for the site's sessions.
 */
package unnamed;

import com.topcmm.core.util.LogEvent;
import com.topcmm.core.util.LogHub;
import com.topcmm.core.util.LogSource;

public final class LoginContinuationHandler extends AsyncAuthUrl {
	private MessageParams params;

	private LoginService loginService;

	public LoginContinuationHandler(LoginService loginService, Group g, Site site, ClientSession client, String name, String key, boolean persistent, MessageParams params) {
		super(g, site, client, key);
		this.loginService = loginService;
		this.params = params;
	}

	public final void send(ServiceResult result) {
		if (result != null && result.getStatus() == 0) {
			SuccessResult sr = (SuccessResult) result;
			MessageUtil.applyResult(getSite(), getSite().getDataStore(), sr.getData());
		} else {
			MessageUtil.applyResult(getSite(), getSite().getDataStore(), null);
		}

		// Failures of the next step are logged rather than rethrown, so send returns normally.
		try {
			loginService.invokeNext(getSite().getSessions(), params);
		} catch (Exception e) {
			LogHub.getInstance().log(new LogEvent(new LogSource(logger), "Login service invoke next service error: " + e, 2));
		}
	}
}
