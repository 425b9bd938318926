/*
 * Restricts admin endpoints: access needs service mode 3 plus the admin config allowing the
 * connection, and the API password check compares the trimmed "apipwd" parameter with the
 * configured one.
 */
package unnamed;

import org.apache.asyncweb.common.HttpRequest;

import com.topcmm.core.http.HttpConnection;
import com.topcmm.jchat.ChatApp;

/**
 * Abstract admin handler
 */
public abstract class AbstractAdminHandler extends AccessControlledHandler {
	/**
	 * Admin access is only granted in service mode 3 and for allowed
	 * connections.
	 */
	@Override
	protected final boolean isAdminAccess(HttpConnection session, Group group) {
		return ((ChatApp.mode == 3) && ChatApp.getAdminConfig().isAllowed(session));
	}

	@Override
	protected final boolean checkApiPassword(HttpRequest request, Group group) {
		boolean rs = false;

		// An empty configured password accepts every request; a missing parameter is compared as
		// an empty string.
		if (ChatApp.getAdminConfig().getApiPassword().length() > 0) {
			String pwd = "";

			try {
				if (null != request.getParameter("apipwd")) pwd = request.getParameter("apipwd").trim();

				rs = ChatApp.getAdminConfig().getApiPassword().equals(pwd);
			} catch (Exception e) {
				rs = false;
			}
		} else
			rs = true;

		return rs;
	}
}
