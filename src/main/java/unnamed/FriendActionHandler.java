/*
 * Serves an HTTP friend request for a named group once the group's API password and session checks
 * pass. It builds the result with MessageUtil.prepare for action 0 or
 * MessageUtil.buildFriendAction otherwise, through the user's site data store. On success it sends
 * a group notice and answers with the inherited zero buffer, otherwise with the one buffer. The
 * connection is closed in every outcome, including exceptions that escape.
 */
package unnamed;

import org.apache.asyncweb.common.DefaultHttpResponse;
import org.apache.asyncweb.common.HttpRequest;

import com.topcmm.core.http.HttpConnection;
import com.topcmm.jchat.ChatApp;

public final class FriendActionHandler extends HttpAccessBase {

	private static final FriendActionHandler INSTANCE = new FriendActionHandler();

	public static FriendActionHandler getInstance() {
		return INSTANCE;
	}
	
	public final void handle(Connection con, Object httpRequest) {
		HttpConnection c = (HttpConnection)con;
		final HttpRequest req = (HttpRequest)httpRequest;
		final DefaultHttpResponse resp = new DefaultHttpResponse();
		try {
			String groupName = resolveGroup(req);
			Group group = ChatApp.getGroupManager().getGroup(groupName);
			if (group != null) {
				if (checkApiPassword(req, group) && checkSession(c, group)) {
					String userName = "";
					if (req.getParameter("username") != null)
						userName = req.getParameter("username").trim().toLowerCase();
					String friendName = "";
					if (req.getParameter("friendusername") != null)
						friendName = req.getParameter("friendusername").trim().toLowerCase();
					String userGroup = "general";
					if (req.getParameter("friendgroupname") != null)
						userGroup = req.getParameter("friendgroupname").trim();
					int action = 0;
					if (req.getParameter("action") != null)
						action = Integer.parseInt(req.getParameter("action"));
					MessageResult notify = null;
					Site site = null;
					// With no site for the user, notify stays null and the reply is the one
					// buffer.
					if ((site = group.getSite(userName)) != null) {
						if (action == 0)
							notify = MessageUtil.prepare(site.getDataStore(), userGroup, friendName, 0, false);
						else
							notify = MessageUtil.buildFriendAction(site.getDataStore(), friendName, false);
					}
					
					if (notify != null) {
						notify.setStatus(0);
						ProtocolIdHandler.getInstance().sendGroupNotice(site, userGroup, friendName, userName, action);
						
						// duplicate gives each reply its own position and limit over the shared
						// buffer content.
						sendResponse(c, req, resp, zeroBuffer.duplicate());
					}
					else
						sendResponse(c, req, resp, oneBuffer.duplicate());
				}
				else
					sendForbidden(c, req, resp);
			}
			else
				sendNotFound(c, req, resp);
		}
		catch (NumberFormatException e) {
			// A non-numeric action gets the same one-buffer reply as a failed action.
			sendResponse(c, req, resp, oneBuffer.duplicate());
		}
		finally {
			c.close();
		}
	}
}
