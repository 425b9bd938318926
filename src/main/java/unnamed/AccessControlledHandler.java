package unnamed;

import org.apache.asyncweb.common.HttpRequest;

import com.topcmm.core.http.HttpConnection;

/**
 * Base of the query-API handlers: the group's query access rule checks the password and the host.
 */
public abstract class AccessControlledHandler extends AbstractHttpHandler {
	protected boolean checkApiPassword(HttpRequest request, Group group) {
		return group.getQueryApi().isEnabled() && group.getQueryApi().isPasswordValid(request.getParameter("apipwd"));
	}

	protected boolean isAdminAccess(HttpConnection session, Group group) {
		return group.getQueryApi().isAllowed(session);
	}
}
