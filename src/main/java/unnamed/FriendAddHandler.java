/*
 * Adds a friend entry for a user through the HTTP API. The handler resolves the target group from
 * the request and checks the API password and session. It then routes an add request through
 * ProtocolIdHandler for the user's site. A zero buffer reports success, a one buffer reports
 * failure, and not-found or forbidden responses cover the other cases.
 */
package unnamed;

import org.apache.asyncweb.common.DefaultHttpResponse;
import org.apache.asyncweb.common.HttpRequest;

import com.topcmm.core.http.HttpConnection;
import com.topcmm.jchat.ChatApp;

public final class FriendAddHandler extends HttpAccessBase
{
	private static final FriendAddHandler INSTANCE = new FriendAddHandler();

	public static FriendAddHandler getInstance()
	{
		return INSTANCE;
	}

	public final void handle(Connection requestContext, Object message)
	{
		HttpConnection connection = (HttpConnection)requestContext;
		HttpRequest request = (HttpRequest)message;
		DefaultHttpResponse response = new DefaultHttpResponse();
		try{
			String channelId = resolveGroup(request);
			Group channel;
			if((channel = ChatApp.getGroupManager().getGroup(channelId)) != null)
			{
				// Both checks must pass; the password check runs first and short-circuits the
				// session check.
				if(!(checkApiPassword(request,channel) && checkSession(connection,channel)))
				{
					sendForbidden(connection,request,response);
					return;
				}
				String userName = "";
				// User and friend names are trimmed and lower-cased, and a missing parameter
				// leaves an empty string.
				if(request.getParameter("username") != null)
				userName = request.getParameter("username").trim().toLowerCase();
				String friendName = "";
				if(request.getParameter("friendusername") != null)
				friendName = request.getParameter("friendusername").trim().toLowerCase();
				String friendNick = "";
				if(request.getParameter("friendnickname") != null)
				friendNick = request.getParameter("friendnickname").trim();
				// A blank nickname falls back to the friend's user name, and the friend group
				// defaults to "general".
				if(friendNick.length() == 0) friendNick = friendName;
				String groupName = "general";
				if(request.getParameter("friendgroupname") != null)
				groupName = request.getParameter("friendgroupname").trim();
				MessageResult result = null;
				Site site;
				// A user with no site in this group leaves result null, so the response carries
				// the one buffer.
				if((site = channel.getSite(userName)) != null)
				result = ProtocolIdHandler.routeMessage(site.getServer(),site,null,groupName,friendName,friendNick,0,false);
				if(result != null)
				{
					result.setStatus(0);
					// duplicate gives an independent position over the shared buffer's content, so
					// sending does not move the shared buffer for later requests.
					sendResponse(connection,request,response,zeroBuffer.duplicate());
				}else
				{
					sendResponse(connection,request,response,oneBuffer.duplicate());
				}
			}else
			{
				sendNotFound(connection,request,response);
			}
		}finally{
			// Runs on every path, including the forbidden early return and any exception, so each
			// request closes its connection.
			connection.close();
		}
	}
}
