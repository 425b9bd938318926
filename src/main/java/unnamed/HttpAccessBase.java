package unnamed;

import org.apache.asyncweb.common.HttpRequest;
import org.apache.asyncweb.common.HttpResponseStatus;
import org.apache.asyncweb.common.MutableHttpResponse;
import org.apache.mina.common.IoBuffer;

import com.topcmm.core.http.HttpConnection;

/**
 * Base of the push-API handlers: the group's push access rule checks the password and the host.
 */
public abstract class HttpAccessBase extends AbstractHttpHandler {
	protected boolean checkApiPassword(HttpRequest request, Group group) {
		return group.getPushApi().isEnabled() && group.getPushApi().isPasswordValid(request.getParameter("apipwd"));
	}

	protected boolean checkSession(HttpConnection connection, Group group) {
		return group.getPushApi().isAllowed(connection);
	}

	/**
	 * Sends a 200 response with the given body.
	 */
	protected static void sendResponse(HttpConnection connection, HttpRequest request, MutableHttpResponse response, IoBuffer body) {
		response.setStatus(HttpResponseStatus.OK);
		response.setContent(body);
		connection.send(response);
	}
}
