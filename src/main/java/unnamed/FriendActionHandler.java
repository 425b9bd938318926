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
			Group session = ChatApp.getGroupManager().getGroup(groupName);
			if (session != null) {
				if (checkApiPassword(req, session) && checkSession(c, session)) {
					String friendUserName = "";
					if (req.getParameter("username") != null)
						friendUserName = req.getParameter("username").trim().toLowerCase();
					String userName = "";
					if (req.getParameter("friendusername") != null)
						userName = req.getParameter("friendusername").trim().toLowerCase();
					String userGroup = "general";
					if (req.getParameter("friendgroupname") != null)
						userGroup = req.getParameter("friendgroupname").trim();
					int action = 0;
					if (req.getParameter("action") != null)
						action = Integer.parseInt(req.getParameter("action"));
					MessageResult notify = null;
					Site user = null;
					if ((user = session.getSite(friendUserName)) != null) {
						if (action == 0)
							notify = MessageUtil.prepare(user.getDataStore(), userGroup, userName, 0, false);
						else
							notify = MessageUtil.buildFriendAction(user.getDataStore(), userName, false);
					}
					
					if (notify != null) {
						notify.setStatus(0);
						ProtocolIdHandler.getInstance().sendGroupNotice(user, userGroup, userName, friendUserName, action);
						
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
			sendResponse(c, req, resp, oneBuffer.duplicate());
		}
		finally {
			c.close();
		}
	}
}
