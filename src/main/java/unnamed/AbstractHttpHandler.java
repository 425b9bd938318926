package unnamed;

import java.net.URI;

import org.apache.asyncweb.common.HttpRequest;
import org.apache.asyncweb.common.HttpResponseStatus;
import org.apache.asyncweb.common.MutableHttpResponse;
import org.apache.mina.common.IoBuffer;

import com.topcmm.core.http.HttpConnection;
import com.topcmm.jchat.ChatApp;

/**
 * Abstract http handler
 */
public abstract class AbstractHttpHandler implements Handler {
	/**
	 * User request cache
	 */
	protected RequestCache userCache = new RequestCache();

	/**
	 * Group request cache
	 */
	protected GroupCache groupCache = new GroupCache();

	protected static final IoBuffer zeroBuffer = IoBuffer
			.wrap("0".getBytes());

	protected static final IoBuffer oneBuffer = IoBuffer.wrap("1".getBytes());

	protected static final IoBuffer twoBuffer = IoBuffer.wrap("2".getBytes());

	/**
	 * Send 404 not found response
	 * 
	 * @param conn
	 *            session
	 * @param request
	 *            http request
	 * @param response
	 *            http response
	 */
	protected static void sendNotFound(HttpConnection conn, HttpRequest request, MutableHttpResponse response) {
		// The 404 and 403 responses share this reason-phrase format; only the status differs.
		URI u = request.getRequestUri();
		String q = u.getPath();

		// The query is appended only when non-empty; for example, the phrase quotes
		// /api/users?pn=2 rather than the bare path.
		if (u.getQuery() != null && u.getQuery().length() > 0) q += ("?" + u.getQuery());

		response.setStatus(HttpResponseStatus.NOT_FOUND);
		response.setStatusReasonPhrase("DataAPI request: " + '"' + q + '"');

		conn.send(response);
	}

	/**
	 * Send forbidden
	 * 
	 * @param conn
	 *            session
	 * @param request
	 *            http request
	 * @param response
	 *            http response
	 */
	protected static void sendForbidden(HttpConnection conn, HttpRequest request, MutableHttpResponse response) {
		URI u = request.getRequestUri();
		String q = u.getPath();

		if (u.getQuery() != null && u.getQuery().length() > 0) q += ("?" + u.getQuery());

		response.setStatus(HttpResponseStatus.FORBIDDEN);
		response.setStatusReasonPhrase("DataAPI request: " + '"' + q + '"');

		conn.send(response);
	}

	/**
	 * Resolve the name of the group; the "group" parameter is only honoured
	 * in service modes 2 and 3
	 * 
	 * @param request
	 *            http request
	 * @return name of the group
	 */
	protected static String resolveGroup(HttpRequest request) {
		// Falls back to "default" when the parameter is missing or the mode is not 2 or 3; the
		// value is trimmed.
		String gname = "default";

		if (null != request.getParameter("group") && (ChatApp.mode == 2 || ChatApp.mode == 3)) gname = request.getParameter("group")
				.trim();
		return gname;
	}
}
