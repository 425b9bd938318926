package unnamed;

import org.apache.asyncweb.common.DefaultHttpResponse;
import org.apache.asyncweb.common.HttpRequest;
import org.apache.asyncweb.common.MutableHttpResponse;

import com.topcmm.core.http.HttpConnection;
import com.topcmm.jchat.ChatApp;

/**
 * Query-API handler of one group: unknown group 404, refused 403, else the subclass answers.
 */
public abstract class GroupHttpHandler extends AccessControlledHandler {
	@Override
	public final void handle(Connection session, Object message) {
		HttpConnection conn = (HttpConnection) session;
		HttpRequest request = (HttpRequest) message;

		DefaultHttpResponse response = new DefaultHttpResponse();

		// The connection is closed on every path.
		try {
			Group group = ChatApp.getGroupManager().getGroup(resolveGroup(request));

			if (null != group) {
				if (checkApiPassword(request, group) && isAdminAccess(conn, group))
					handleRequest(conn, request, response, group);
				else
					sendForbidden(conn, request, response);
			} else
				sendNotFound(conn, request, response);
		} finally {
			conn.close();
		}
	}

	/**
	 * Answers an admitted request of the group.
	 */
	protected abstract void handleRequest(HttpConnection conn, HttpRequest request, MutableHttpResponse response, Group group);
}
