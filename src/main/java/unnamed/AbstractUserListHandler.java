/*
 * Serves a paged user list over HTTP: it resolves the group, requires both the API password and
 * admin access, gathers either one named user or the group's sites, and passes a Pagination over
 * them to the subclass's writeResponse. The connection is closed on every path, including thrown
 * exceptions.
 */
package unnamed;

import java.util.ArrayList;

import org.apache.asyncweb.common.DefaultHttpResponse;
import org.apache.asyncweb.common.HttpRequest;
import org.apache.asyncweb.common.MutableHttpResponse;

import com.topcmm.core.http.HttpConnection;
import com.topcmm.core.util.Pagination;
import com.topcmm.jchat.ChatApp;

public abstract class AbstractUserListHandler extends AccessControlledHandler {
	@Override
	public final void handle(Connection session, Object message) {
		HttpConnection conn = (HttpConnection) session;
		HttpRequest request = (HttpRequest) message;

		DefaultHttpResponse response = new DefaultHttpResponse();

		try {
			String gname = resolveGroup(request);

			Group group = ChatApp.getGroupManager().getGroup(gname);

			if (null != group) {
				if (checkApiPassword(request, group) && isAdminAccess(conn, group)) {
					// Defaults are 50 rows per page, page 0 and asd off; a non-numeric rpp or pn
					// throws NumberFormatException out of handle.
					int rpp = 50;
					int pn = 0;
					boolean showAll = false;
					String username = "";

					if (null != request.getParameter("rpp"))
						rpp = Integer.parseInt(request.getParameter("rpp"));

					if (null != request.getParameter("pn"))
						pn = Integer.parseInt(request.getParameter("pn"));

					if (null != request.getParameter("asd"))
						showAll = request.getParameter("asd").equals("1");

					if (null != request.getParameter("username"))
						username = request.getParameter("username").trim();

					ArrayList users;

					// A non-empty username overrides asd: the list holds that one site or nothing,
					// so the paginator sees a size of 1 or 0.
					if (username.length() > 0) {
						users = new ArrayList();

						Site u = group.getSite(username);

						if (u != null)
							users.add(u);
					} else
						users = group.getSites(showAll);

					Pagination paginator = new Pagination(users.size(), rpp, pn);

					writeResponse(conn, request, response, paginator, users);
				} else
					sendForbidden(conn, request, response);
			} else
				sendNotFound(conn, request, response);
		} finally {
			conn.close();
		}
	}

	/**
	 * Writes the paged user list to the response.
	 */
	protected abstract void writeResponse(HttpConnection session, HttpRequest request, MutableHttpResponse response, Pagination paginator, ArrayList users);
}
